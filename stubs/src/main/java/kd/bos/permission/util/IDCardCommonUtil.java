// Stand-in for the host platform: IDCardCommonUtil, checks an 18-digit resident ID number (area, birth date, check digit) and reads sex and birth date off it.
package kd.bos.permission.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public class IDCardCommonUtil {

    private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    private static final String CHECK_CODES = "10X98765432";
    private static final String AREAS = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    private final String idCard;
    private String errorMsg = "";
    private LocalDate birthday;

    public IDCardCommonUtil(String idCard) {
        this.idCard = idCard == null ? "" : idCard.trim().toUpperCase();
        check();
    }

    private void check() {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            errorMsg = "身份证号码应为18位，前17位为数字，最后一位为数字或X。";
            return;
        }
        if (!AREAS.contains("," + idCard.substring(0, 2) + ",")) {
            errorMsg = "身份证号码的地区编码错误。";
            return;
        }
        try {
            birthday = LocalDate.parse(idCard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            birthday = null;
        }
        if (birthday == null || birthday.isAfter(LocalDate.now()) || birthday.getYear() < 1900) {
            birthday = null;
            errorMsg = "身份证号码的出生日期无效。";
            return;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
            birthday = null;
            errorMsg = "身份证号码的校验码错误，不是合法的身份证号码。";
        }
    }

    /** "" for a valid number, else why it is not */
    public String getErrorMsg() {
        return errorMsg;
    }

    /** the three-digit sequence code (digits 15-17) of a valid number, else "" */
    public String getSeqNum() {
        return errorMsg.isEmpty() ? idCard.substring(14, 17) : "";
    }

    /** an odd sequence code is a man */
    public boolean isMan() {
        return (idCard.charAt(16) - '0') % 2 == 1;
    }

    /** yyyy-MM-dd of a valid number, else "" */
    public String getBirthday() {
        return birthday == null ? "" : birthday.toString();
    }
}
