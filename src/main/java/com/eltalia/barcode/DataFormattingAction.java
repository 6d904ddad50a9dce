/*
 * Enumerates data formatting actions, each with a numeric code in groups: 1-5 send data, 21-25
 * cursor moves, 41-42 replace, 51-52 remove, 61 key event, 71 send. toString maps the code to a
 * spaced label.
 */
package com.eltalia.barcode;

public enum DataFormattingAction {
    None(0),
    Send_All_Data_That_Remains_And_Skip_Last(1),
    Send_All_Data_That_Remains(2),
    Send_Data_Up_To_Specific(3),
    Send_Data_Up_To(4),
    Send_Data_Next(5),

    Move_Cursor_To_Specific(21),
    Move_Cursor_To_Start(22),
    Move_Cursor_To_End(23),
    Move_Cursor_To_Next(24),
    Move_Cursor_To(25),

    Replace_Data(41),
    Replace_Char(42),

    Remove_Data(51),
    Remove_Char(52),

    Send_KeyEvent(61),

    Send(71);

    /**
     * Codes are unique across constants, and toString depends on that because it switches on the
     * code, not the constant.
     */
    public final int code;
    /**
     * Example: Send_Data_Up_To has code 4, which gives "Send Data Up To". Code 1's label spells
     * "and" in lowercase.
     */
    @Override
    public String toString() {
        switch (this.code) {
            case 1:
                return "Send All Data That Remains and Skip Last";
            case 2:
                return "Send All Data That Remains";
            case 3:
                return "Send Data Up To Specific";
            case 4:
                return "Send Data Up To";
            case 5:
                return "Send Data Next";
            case 21:
                return "Move Cursor To Specific";
            case 22:
                return "Move Cursor To Start";
            case 23:
                return "Move Cursor To End";
            case 24:
                return "Move Cursor To Next";
            case 25:
                return "Move Cursor To";
            case 41:
                return "Replace Data";
            case 42:
                return "Replace Char";
            case 51:
                return "Remove Data";
            case 52:
                return "Remove Char";
            case 61:
                return "Send KeyEvent";
            case 71:
                return "Send";
        }
        // None (code 0) has no case, so it gets an empty string.
        return "";
    }
    DataFormattingAction(int code) {
        this.code = code;
    }
}
