/**
 * A short animation drawn at a fixed offset from the shared screen origin.
 */
public final class Turret {
	private int frame = 0;
	private int offsetX; // from master coords
	private int offsetY; // from master coords

	private int screenX; // from screen(window)
	private int screenY; // from screen(window)

	public boolean active = false;


	/**
	 * Recomputes the position every tick so it follows the origin. The frame counts up to 19, and
	 * the next tick clears active.
	 */
	public final void update() {
		screenX = GameScreen.scrollX + offsetX;
		screenY = GameScreen.scrollY + offsetY;

		if (frame < 19) {
			frame++;
		} else {
			active = false;
		}

	}

	public final void draw() {
		if (!active) {
			return;
		}

		// Each of the ten sprite frames shows for two ticks.
		GameScreen.sprites.drawFrame(23, (frame / 2), screenX, screenY);

	}


	public final void spawn(int x, int y) {
		// The sound plays even when the animation is not started.
		GameScreen.audio.playSound(2);

		offsetX = x - 3;
		offsetY = y - 10;

		screenX = GameScreen.scrollX + offsetX;
		screenY = GameScreen.scrollY + offsetY;

		// only start the animation when it is on or near the visible area
		if (!(screenX > GameScreen.screenWidth + 5 || screenY > GameScreen.screenHeight + 5
				|| screenX < -35 || screenY < -45)) {
			frame = 0;
			active = true;

			// Advances only when started, wrapping at turretCount.
			GameScreen.nextTurret++;
			if (GameScreen.nextTurret >= GameScreen.turretCount) {
				GameScreen.nextTurret = 0;
			}

		}

	}
}
