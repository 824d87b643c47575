/*
 * Provides integer-only game helpers: random numbers drawn from one shared Random, angle wrapping
 * into 0..359, a distance rounded up to an odd number, and a direction finder that maps a vector
 * to a multiple of 3 degrees. The direction finder works by matching the vector against the
 * circlePoints table. randomInRange calls randomSmall to decide how many draws to discard.
 * findDirection calls ceilOddSqrt to stretch its vector to the table's radius of about 100. All
 * members are static, and the only shared state is the Random and the two tables.
 */
import java.util.Random;

public final class GameMath {
	/**
	 * Shared by randomInRange and randomSmall. Because it is public and not final, replacing or
	 * reseeding it changes the sequences that both methods return.
	 */
	public static Random random = new Random();

	/**
	 * Returns a value from a to b inclusive, provided b is at least a so that b - a + 1 is
	 * positive. It discards a random number of draws from random and keeps only the last one. If
	 * the loop runs zero times the result is simply a. For example, a = 3, b = 5 and a kept draw
	 * of 10 give 10 % 3 + 3 = 4.
	 */
	public static final int randomInRange(int a, int b) {
		int recent = 0;

		// randomSmall is called again on every test of the condition, so the bound changes while
		// the loop runs. Each call also consumes a value from random, as does each loop body.
		for (int i = 0; i < randomSmall(); i++) {
			recent = random.nextInt();
			// Only the last draw survives the loop; earlier ones just advance random. Taking the
			// absolute value keeps the remainder below non-negative.
			recent = Math.abs(recent);
		}

		// The remainder of a non-negative draw lies in 0..b-a, so adding a shifts it into a..b.
		return (recent % (b - a + 1)) + a;

	}


	/**
	 * Returns a value from 0 to 100. A draw above 100 is halved until it is at most 100, which
	 * leaves it between 50 and 100. Values below 50 therefore come only from draws that were
	 * already that small. For example, 250 becomes 125 and then 62.
	 */
	public static final int randomSmall() {
		int recent = random.nextInt();

		recent = Math.abs(recent);
		while (recent > 100) {
			recent /= 2;
		}

		return recent;

	}


	/**
	 * Wraps an angle in degrees into 0..359 by adding or subtracting whole turns. For example, 725
	 * becomes 5 and -30 becomes 330. Each loop pass moves by one turn, so the work grows with the
	 * size of the input.
	 */
	public static final int normalizeAngle(int angle) {

		while (angle >= 360) {
			angle -= 360;
		}
		while (angle < 0) {
			angle += 360;
		}

		return angle;

	}


	/**
	 * Returns the angle, in multiples of 3 degrees, of the vector from (x2, y2) to (x1, y1). It
	 * finds the first entry of circlePoints that lies near the vector once the vector is stretched
	 * to a length of about 100. Going by the table, dx = 0 with dy > 0 gives 0, dx < 0 with dy = 0
	 * gives about 90, dy < 0 gives about 180 and dx > 0 gives about 270. For example, dx = 3, dy =
	 * 4: ceilOddSqrt(30, 40) is 51, scale is 1960 and the scaled point is (58, 78). The first
	 * match is (63, 78) at index 107, so the result is 321.
	 */
	public static final int findDirection(int x1, int y1, int x2, int y2) {
		// The differences run from the second point to the first, so swapping the argument pairs
		// turns the result by about 180 degrees.
		int dx = x1 - x2;
		int dy = y1 - y2;
		// Stays 0 when no point matches. This is also the result for equal points: a zero vector
		// scales to (0, 0), which is far from every point of radius 100.
		int direction = 0;
		// ceilOddSqrt is at least 1, so this never divides by zero. The length is taken in tenths,
		// so rounding it up to an odd number adds at most 0.2. Multiplying by scale and then
		// dividing by 100 stretches the vector to a length near 100, the radius of circlePoints.
		int scale = 100000 / ceilOddSqrt(dx * 10, dy * 10);
		// Only the first arcTable.length / 3 entries of circlePoints are tried, so the length of
		// arcTable, not of circlePoints, bounds the search.
		int index = 0;

		// match the scaled direction vector against the circle points (3 degree steps)
		while (index < arcTable.length / 3) {
			// Each scaled coordinate must lie strictly within 6 of the point. Neighbouring points
			// overlap in that window, so the earliest index wins. For example dx = -7, dy = 0
			// scales to (-98, 0) and matches index 29, giving 87 rather than 90.
			if ((dx * scale) / 100 > circlePoints[index][0] - 7
					&& (dx * scale) / 100 < circlePoints[index][0] + 7
					&& (dy * scale) / 100 > circlePoints[index][1] - 7
					&& (dy * scale) / 100 < circlePoints[index][1] + 7) {
				// Each index is one 3-degree step, matching the spacing of circlePoints.
				direction = index * 3;
				break;
			}

			index++;
		}

		return direction;

	}


	/**
	 * Returns the smallest odd number whose square is at least x*x + y*y, found by counting up
	 * from 1 in steps of 2. For (3, 4) that is 5. For (6, 8) it is 11, because 9 * 9 = 81 falls
	 * short of 100. For (0, 0) it is 1. The loop takes about half the root in steps, so large
	 * lengths cost more.
	 */
	public static final int ceilOddSqrt(int x, int y) {
		int root = 1;
		int squared = (x * x) + (y * y);

		// Only odd roots are tested, so an even exact root is overshot by one.
		while (root * root < squared) {
			root += 2;
		}

		return root;

	}


	/**
	 * Applies the same rounding as ceilOddSqrt to the distance between the two points. (0, 0) and
	 * (4, 3) give 5, while (0, 0) and (10, 0) give 11. Equal points give 1, never 0.
	 */
	public static final int ceilOddSqrtDist(int x1, int y1, int x2, int y2) {
		int root = 1;
		int dx = x1 - x2;
		int dy = y1 - y2;
		// The order of the points does not matter here because both differences are squared.
		int squared = (dx * dx) + (dy * dy);

		while (root * root < squared) {
			root += 2;
		}

		return root;

	}

	// One (x, y) offset pair for each index 0..360
	public static final int[][] arcTable = new int[][] { new int[] { 0, 0 },
			new int[] { -1, 0 }, new int[] { -2, 0 }, new int[] { -3, 0 },
			new int[] { -4, 0 }, new int[] { -6, 0 }, new int[] { -7, 0 },
			new int[] { -8, 0 }, new int[] { -10, -1 }, new int[] { -11, -1 },
			new int[] { -12, -1 }, new int[] { -13, -1 }, new int[] { -15, -1 },
			new int[] { -16, -2 }, new int[] { -17, -2 }, new int[] { -18, -2 },
			new int[] { -20, -2 }, new int[] { -21, -3 }, new int[] { -22, -3 },
			new int[] { -23, -4 }, new int[] { -24, -4 }, new int[] { -26, -4 },
			new int[] { -27, -5 }, new int[] { -28, -5 }, new int[] { -29, -6 },
			new int[] { -30, -6 }, new int[] { -32, -7 }, new int[] { -33, -7 },
			new int[] { -34, -8 }, new int[] { -35, -9 }, new int[] { -36, -9 },
			new int[] { -37, -10 }, new int[] { -38, -11 },
			new int[] { -39, -11 }, new int[] { -40, -12 },
			new int[] { -41, -13 }, new int[] { -42, -13 },
			new int[] { -44, -14 }, new int[] { -45, -15 },
			new int[] { -46, -16 }, new int[] { -47, -17 },
			new int[] { -47, -17 }, new int[] { -48, -18 },
			new int[] { -49, -19 }, new int[] { -50, -20 },
			new int[] { -51, -21 }, new int[] { -52, -22 },
			new int[] { -53, -23 }, new int[] { -54, -24 },
			new int[] { -55, -25 }, new int[] { -56, -26 },
			new int[] { -56, -27 }, new int[] { -57, -27 },
			new int[] { -58, -28 }, new int[] { -59, -29 },
			new int[] { -60, -31 }, new int[] { -60, -32 },
			new int[] { -61, -33 }, new int[] { -62, -34 },
			new int[] { -62, -35 }, new int[] { -63, -36 },
			new int[] { -64, -37 }, new int[] { -64, -38 },
			new int[] { -65, -39 }, new int[] { -66, -40 },
			new int[] { -66, -41 }, new int[] { -67, -43 },
			new int[] { -67, -44 }, new int[] { -68, -45 },
			new int[] { -68, -46 }, new int[] { -69, -47 },
			new int[] { -69, -49 }, new int[] { -69, -50 },
			new int[] { -70, -51 }, new int[] { -70, -52 },
			new int[] { -71, -53 }, new int[] { -71, -55 },
			new int[] { -71, -56 }, new int[] { -71, -57 },
			new int[] { -72, -58 }, new int[] { -72, -60 },
			new int[] { -72, -61 }, new int[] { -72, -62 },
			new int[] { -72, -63 }, new int[] { -73, -65 },
			new int[] { -73, -66 }, new int[] { -73, -67 },
			new int[] { -73, -69 }, new int[] { -73, -70 },
			new int[] { -73, -71 }, new int[] { -73, -72 },
			new int[] { -73, -74 }, new int[] { -73, -75 },
			new int[] { -73, -76 }, new int[] { -73, -77 },
			new int[] { -73, -79 }, new int[] { -73, -80 },
			new int[] { -73, -81 }, new int[] { -72, -83 },
			new int[] { -72, -84 }, new int[] { -72, -85 },
			new int[] { -72, -86 }, new int[] { -72, -88 },
			new int[] { -71, -89 }, new int[] { -71, -90 },
			new int[] { -71, -91 }, new int[] { -71, -93 },
			new int[] { -70, -94 }, new int[] { -70, -95 },
			new int[] { -69, -96 }, new int[] { -69, -97 },
			new int[] { -69, -99 }, new int[] { -68, -100 },
			new int[] { -68, -101 }, new int[] { -67, -102 },
			new int[] { -67, -103 }, new int[] { -66, -105 },
			new int[] { -66, -106 }, new int[] { -65, -107 },
			new int[] { -64, -108 }, new int[] { -64, -109 },
			new int[] { -63, -110 }, new int[] { -62, -111 },
			new int[] { -62, -112 }, new int[] { -61, -113 },
			new int[] { -60, -114 }, new int[] { -59, -116 },
			new int[] { -59, -117 }, new int[] { -58, -118 },
			new int[] { -57, -119 }, new int[] { -56, -120 },
			new int[] { -56, -121 }, new int[] { -55, -121 },
			new int[] { -54, -122 }, new int[] { -53, -123 },
			new int[] { -52, -124 }, new int[] { -51, -125 },
			new int[] { -50, -126 }, new int[] { -49, -127 },
			new int[] { -48, -128 }, new int[] { -47, -129 },
			new int[] { -46, -129 }, new int[] { -45, -130 },
			new int[] { -44, -131 }, new int[] { -43, -132 },
			new int[] { -42, -133 }, new int[] { -41, -133 },
			new int[] { -40, -134 }, new int[] { -39, -135 },
			new int[] { -38, -135 }, new int[] { -37, -136 },
			new int[] { -36, -137 }, new int[] { -35, -137 },
			new int[] { -34, -138 }, new int[] { -33, -139 },
			new int[] { -32, -139 }, new int[] { -30, -140 },
			new int[] { -29, -140 }, new int[] { -28, -141 },
			new int[] { -27, -141 }, new int[] { -26, -142 },
			new int[] { -24, -142 }, new int[] { -23, -142 },
			new int[] { -22, -143 }, new int[] { -21, -143 },
			new int[] { -20, -144 }, new int[] { -18, -144 },
			new int[] { -17, -144 }, new int[] { -16, -144 },
			new int[] { -15, -145 }, new int[] { -13, -145 },
			new int[] { -12, -145 }, new int[] { -11, -145 },
			new int[] { -9, -145 }, new int[] { -8, -146 },
			new int[] { -7, -146 }, new int[] { -6, -146 },
			new int[] { -4, -146 }, new int[] { -3, -146 },
			new int[] { -2, -146 }, new int[] { -1, -146 },
			new int[] { 1, -146 }, new int[] { 2, -146 },
			new int[] { 3, -146 }, new int[] { 5, -146 }, new int[] { 6, -146 },
			new int[] { 7, -146 }, new int[] { 8, -146 }, new int[] { 10, -145 },
			new int[] { 11, -145 }, new int[] { 12, -145 },
			new int[] { 13, -145 }, new int[] { 15, -145 },
			new int[] { 16, -144 }, new int[] { 17, -144 },
			new int[] { 18, -144 }, new int[] { 20, -144 },
			new int[] { 21, -143 }, new int[] { 22, -143 },
			new int[] { 23, -142 }, new int[] { 24, -142 },
			new int[] { 26, -142 }, new int[] { 27, -141 },
			new int[] { 28, -141 }, new int[] { 29, -140 },
			new int[] { 30, -140 }, new int[] { 32, -139 },
			new int[] { 33, -139 }, new int[] { 34, -138 },
			new int[] { 35, -137 }, new int[] { 36, -137 },
			new int[] { 37, -136 }, new int[] { 38, -135 },
			new int[] { 39, -135 }, new int[] { 40, -134 },
			new int[] { 42, -133 }, new int[] { 43, -132 },
			new int[] { 44, -132 }, new int[] { 45, -131 },
			new int[] { 46, -130 }, new int[] { 47, -129 },
			new int[] { 48, -128 }, new int[] { 48, -128 },
			new int[] { 49, -127 }, new int[] { 50, -126 },
			new int[] { 51, -125 }, new int[] { 52, -124 },
			new int[] { 53, -123 }, new int[] { 54, -122 },
			new int[] { 55, -121 }, new int[] { 56, -120 },
			new int[] { 56, -119 }, new int[] { 57, -118 },
			new int[] { 58, -117 }, new int[] { 59, -116 },
			new int[] { 60, -115 }, new int[] { 60, -114 },
			new int[] { 61, -113 }, new int[] { 62, -112 },
			new int[] { 62, -111 }, new int[] { 63, -110 },
			new int[] { 64, -109 }, new int[] { 64, -108 },
			new int[] { 65, -107 }, new int[] { 66, -106 },
			new int[] { 66, -104 }, new int[] { 67, -103 },
			new int[] { 67, -102 }, new int[] { 68, -101 },
			new int[] { 68, -100 }, new int[] { 69, -99 },
			new int[] { 69, -97 }, new int[] { 69, -96 },
			new int[] { 70, -95 }, new int[] { 70, -94 }, new int[] { 71, -92 },
			new int[] { 71, -91 }, new int[] { 71, -90 }, new int[] { 71, -89 },
			new int[] { 72, -88 }, new int[] { 72, -86 }, new int[] { 72, -85 },
			new int[] { 72, -84 }, new int[] { 72, -82 }, new int[] { 73, -81 },
			new int[] { 73, -80 }, new int[] { 73, -79 }, new int[] { 73, -77 },
			new int[] { 73, -76 }, new int[] { 73, -75 }, new int[] { 73, -74 },
			new int[] { 73, -72 }, new int[] { 73, -71 }, new int[] { 73, -70 },
			new int[] { 73, -68 }, new int[] { 73, -67 }, new int[] { 73, -66 },
			new int[] { 73, -65 }, new int[] { 72, -63 }, new int[] { 72, -62 },
			new int[] { 72, -61 }, new int[] { 72, -60 }, new int[] { 72, -58 },
			new int[] { 71, -57 }, new int[] { 71, -56 }, new int[] { 71, -55 },
			new int[] { 71, -53 }, new int[] { 70, -52 }, new int[] { 70, -51 },
			new int[] { 69, -50 }, new int[] { 69, -49 }, new int[] { 69, -47 },
			new int[] { 68, -46 }, new int[] { 68, -45 }, new int[] { 67, -44 },
			new int[] { 67, -43 }, new int[] { 66, -41 }, new int[] { 66, -40 },
			new int[] { 65, -39 }, new int[] { 64, -38 }, new int[] { 64, -37 },
			new int[] { 63, -36 }, new int[] { 62, -35 }, new int[] { 62, -34 },
			new int[] { 61, -33 }, new int[] { 60, -31 }, new int[] { 59, -30 },
			new int[] { 59, -29 }, new int[] { 58, -28 }, new int[] { 57, -27 },
			new int[] { 56, -26 }, new int[] { 55, -25 }, new int[] { 55, -25 },
			new int[] { 54, -24 }, new int[] { 53, -23 }, new int[] { 52, -22 },
			new int[] { 51, -21 }, new int[] { 50, -20 }, new int[] { 49, -19 },
			new int[] { 48, -18 }, new int[] { 47, -17 }, new int[] { 46, -17 },
			new int[] { 45, -16 }, new int[] { 44, -15 }, new int[] { 43, -14 },
			new int[] { 42, -13 }, new int[] { 41, -13 }, new int[] { 40, -12 },
			new int[] { 39, -11 }, new int[] { 38, -11 }, new int[] { 37, -10 },
			new int[] { 36, -9 }, new int[] { 35, -9 }, new int[] { 34, -8 },
			new int[] { 33, -7 }, new int[] { 32, -7 }, new int[] { 30, -6 },
			new int[] { 29, -6 }, new int[] { 28, -5 }, new int[] { 27, -5 },
			new int[] { 26, -4 }, new int[] { 24, -4 }, new int[] { 23, -4 },
			new int[] { 22, -3 }, new int[] { 21, -3 }, new int[] { 20, -2 },
			new int[] { 18, -2 }, new int[] { 17, -2 }, new int[] { 16, -2 },
			new int[] { 15, -1 }, new int[] { 13, -1 }, new int[] { 12, -1 },
			new int[] { 11, -1 }, new int[] { 9, -1 }, new int[] { 8, 0 },
			new int[] { 7, 0 }, new int[] { 6, 0 }, new int[] { 4, 0 },
			new int[] { 3, 0 }, new int[] { 2, 0 }, new int[] { 1, 0 } };

	// Points on a circle of radius 100, one every 3 degrees (the last repeats the first)
	public static final int[][] circlePoints = new int[][] { new int[] { 0, 100 },
			new int[] { -5, 100 }, new int[] { -10, 99 }, new int[] { -16, 99 },
			new int[] { -21, 98 }, new int[] { -26, 97 },
			new int[] { -31, 95 }, new int[] { -36, 93 },
			new int[] { -41, 91 }, new int[] { -45, 89 },
			new int[] { -50, 87 }, new int[] { -54, 84 },
			new int[] { -59, 81 }, new int[] { -63, 78 },
			new int[] { -67, 74 }, new int[] { -71, 71 },
			new int[] { -74, 67 }, new int[] { -78, 63 },
			new int[] { -81, 59 }, new int[] { -84, 54 },
			new int[] { -87, 50 }, new int[] { -89, 45 },
			new int[] { -91, 41 }, new int[] { -93, 36 },
			new int[] { -95, 31 }, new int[] { -97, 26 },
			new int[] { -98, 21 }, new int[] { -99, 16 },
			new int[] { -99, 10 }, new int[] { -100, 5 },
			new int[] { -100, 0 }, new int[] { -100, -5 },
			new int[] { -99, -10 }, new int[] { -99, -16 },
			new int[] { -98, -21 }, new int[] { -97, -26 },
			new int[] { -95, -31 }, new int[] { -93, -36 },
			new int[] { -91, -41 }, new int[] { -89, -45 },
			new int[] { -87, -50 }, new int[] { -84, -54 },
			new int[] { -81, -59 }, new int[] { -78, -63 },
			new int[] { -74, -67 }, new int[] { -71, -71 },
			new int[] { -67, -74 }, new int[] { -63, -78 },
			new int[] { -59, -81 }, new int[] { -54, -84 },
			new int[] { -50, -87 }, new int[] { -45, -89 },
			new int[] { -41, -91 }, new int[] { -36, -93 },
			new int[] { -31, -95 }, new int[] { -26, -97 },
			new int[] { -21, -98 }, new int[] { -16, -99 },
			new int[] { -10, -99 }, new int[] { -5, -100 },
			new int[] { 0, -100 }, new int[] { 5, -100 },
			new int[] { 10, -99 }, new int[] { 16, -99 },
			new int[] { 21, -98 }, new int[] { 26, -97 },
			new int[] { 31, -95 }, new int[] { 36, -93 },
			new int[] { 41, -91 }, new int[] { 45, -89 },
			new int[] { 50, -87 }, new int[] { 54, -84 },
			new int[] { 59, -81 }, new int[] { 63, -78 },
			new int[] { 67, -74 }, new int[] { 71, -71 },
			new int[] { 74, -67 }, new int[] { 78, -63 },
			new int[] { 81, -59 }, new int[] { 84, -54 },
			new int[] { 87, -50 }, new int[] { 89, -45 },
			new int[] { 91, -41 }, new int[] { 93, -36 },
			new int[] { 95, -31 }, new int[] { 97, -26 },
			new int[] { 98, -21 }, new int[] { 99, -16 },
			new int[] { 99, -10 }, new int[] { 100, -5 },
			new int[] { 100, 0 }, new int[] { 100, 5 },
			new int[] { 99, 10 }, new int[] { 99, 16 },
			new int[] { 98, 21 }, new int[] { 97, 26 },
			new int[] { 95, 31 }, new int[] { 93, 36 }, new int[] { 91, 41 },
			new int[] { 89, 45 }, new int[] { 87, 50 }, new int[] { 84, 54 },
			new int[] { 81, 59 }, new int[] { 78, 63 }, new int[] { 74, 67 },
			new int[] { 71, 71 }, new int[] { 67, 74 }, new int[] { 63, 78 },
			new int[] { 59, 81 }, new int[] { 54, 84 }, new int[] { 50, 87 },
			new int[] { 45, 89 }, new int[] { 41, 91 }, new int[] { 36, 93 },
			new int[] { 31, 95 }, new int[] { 26, 97 }, new int[] { 21, 98 },
			new int[] { 16, 99 }, new int[] { 10, 99 }, new int[] { 5, 100 },
			new int[] { 0, 100 } };

}
