package app.velsavo.urmomentz.utility;

/**
 * One month of the by-month lists' month strip: its number, 1 to 12, and the name shown.
 */
public class PlayListSetMonth {
    /**
     * The setter does not check the 1 to 12 range.
     */
    int MonthNumber;
    String MonthName;

    public int getMonthNumber() {
        return MonthNumber;
    }

    public void setMonthNumber(int monthNumber) {
        MonthNumber = monthNumber;
    }

    public String getMonthName() {
        return MonthName;
    }

    public void setMonthName(String monthName) {
        MonthName = monthName;
    }
}
