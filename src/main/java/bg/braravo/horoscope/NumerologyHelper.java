/*
 * Computes a personal day number by adding the digit sums of birth day, birth month and today's
 * day, month and year, then reducing the total to one digit.
 */
package bg.braravo.horoscope;

public class NumerologyHelper {

	public static int calculatePersonalDay(int birthDay, int birthMonth, int currentDay, int currentMonth,
			int currentYear) {
		// Example: birthday 25/12 and today 3/7/2024 give 7+3+3+7+8=28, which numerize reduces to
		// 10 and then 1.
		int sum = digitSum(birthDay) + digitSum(birthMonth) + digitSum(currentDay) + digitSum(currentMonth)
				+ digitSum(currentYear);
		return numerize(sum);
	}

	private static int digitSum(int i) {
		int sum = 0;
		String s = Integer.toString(i);
		for (int j = 0; j < s.length(); j++) {
			sum += Integer.decode(s.substring(j, j + 1));
		}
		return sum;
	}

	// Reduces the number to a single digit by repeated digit sums.
	private static int numerize(int i) {
		while (i > 9) {
			i = digitSum(i);
		}
		return i;
	}
}
