/*
 * Converts between A1-style references and zero-based (row, column) pairs. Column letters are
 * bijective base 26 (A=1 through Z=26, then AA=27), and rows are written as one-based decimals.
 * isExcelId checks only the syntax. isValidExcelId also checks the reference against a grid's
 * bounds and can require a real cell there.
 */
package meldevex.common.grid;

public class ExcelId {

	/**
	 * Requires one or more letters in either case, followed by one or more digits with no leading
	 * zero. "B12" passes; "12B", "A0" and "A01" fail. A null argument throws.
	 */
	public static boolean isExcelId(String excelId) {
		if (excelId.length() < 2)
			return false;

		boolean letterPart = false;
		boolean numberPart = false;
		for (int i = 0; i < excelId.length(); i++) {
			char c = excelId.charAt(i);

			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				if (numberPart)
					return false;
				letterPart = true;
			} else if (c >= '0' && c <= '9') {
				if (!letterPart)
					return false;
				// A zero is rejected only as the first digit, so "A10" passes.
				if (c == '0' && !numberPart)
					return false;
				numberPart = true;
			} else {
				return false;
			}
		}

		return letterPart && numberPart;
	}

	/**
	 * Any RuntimeException, whether from toPoint or from the grid's list accessors, yields false.
	 * With cellOnly set, a position covered by a merge also fails, because getCell returns null
	 * there.
	 */
	public static boolean isValidExcelId(String xy, IGrid grid, boolean cellOnly) {
		try {
			int[] pos = toPoint(xy);
			if (pos[0] >= grid.getRowCount() || pos[1] >= grid.getColCount())
				return false;
			if (cellOnly) {
				if (grid.getCell(pos[0], pos[1]) == null)
					return false;
			}
		} catch (RuntimeException ex) {
			return false;
		}
		return true;
	}

	// from 0
	public static int[] toPoint(String excelId) {
		// Stays -1 if no digit 1 to 9 appears; substring(-1) then throws, and that is reported as
		// an invalid id.
		int rowPos = -1;
		int column = 0;
		for (int i = 0; i < excelId.length(); i++) {
			char c = excelId.charAt(i);
			if (c == '0') {
				if (i == 0)
					throw new RuntimeException("Excel id not valid: " + excelId);
			} else if (c > '0' && c <= '9') {
				rowPos = i;
				break;
			}

			int d = c >= 'a' ? (c - 'a') : (c - 'A');
			if (d < 0 || d > 25)
				throw new RuntimeException("Excel id not valid: " + excelId);

			// Accumulates the letters in bijective base 26: "AB" gives 1, then 26*1+2 = 28. With
			// row "12", "AB12" yields {11, 27}.
			column = 26 * column + (d + 1);
		}

		int row;
		try {
			String rowStr = excelId.substring(rowPos);
			row = Integer.parseInt(rowStr) - 1;
		} catch (Exception e) {
			throw new RuntimeException("Excel id not valid: " + excelId);
		}

		return new int[] { row, column - 1 };
	}

	// from 0
	public static String toExcelId(int row, int column) {
		StringBuilder sb = new StringBuilder();

		appendColumnLetters(column, sb);

		sb.append(row + 1);
		return sb.toString();
	}

	public static String toExcelId(ICell cell) {
		return toExcelId(cell.getRowIndex(), cell.getColIndex());
	}

	public static String toColId(int column) {
		StringBuilder sb = new StringBuilder();
		appendColumnLetters(column, sb);
		return sb.toString();
	}

	/**
	 * Works on the one-based value. A remainder of 0 means 'Z' and borrows one from the quotient:
	 * column 51 becomes 52, which gives 'Z' with quotient 1, then 'A', so "AZ".
	 */
	private static void appendColumnLetters(int column, StringBuilder sb) {
		column++;
		char c;
		int div;
		while (true) {
			int r = column % 26;
			if (r == 0) {
				div = column / 26 - 1;
				c = 'Z';
			} else {
				div = column / 26;
				c = (char) ('A' + r - 1);
			}

			// Inserted at the front because letters are produced least significant first.
			sb.insert(0, c);
			if (div == 0)
				break;

			column = div;
		}
	}

	public static void main(String[] args) {
		String xy = ExcelId.toExcelId(0, 702);
		System.out.println(xy);
		int[] xys = ExcelId.toPoint(xy);
		System.out.println(xys[0] + "," + xys[1]);
	}
}
