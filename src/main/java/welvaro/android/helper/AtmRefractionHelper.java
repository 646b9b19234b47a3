package welvaro.android.helper;

public class AtmRefractionHelper {
    /**
     * @param posY        屏幕中的纵坐标
     * @param latitude    观测者纬度
     * @param pressure    大气压
     * @param tempareture 大气温度
     * @return 修正大气折射后的纵坐标
     */
    public static double correctAtmRefraction(double posY, double latitude, double pressure, double tempareture) {
        double R = 0;
        //以观测者纬度作为高度角计算折射量
        double Ho = latitude + 7.31 / (latitude + 4.4);
        double Ho1 = Math.PI / 180 * Ho;
        // Cotangent of the adjusted altitude, clamped at zero so the point is never moved down.
        R = Math.tan(Math.PI / 2 - Ho1);
        if (R < 0) R = 0;
        double Pt;
        // Avoids dividing by zero at -273; otherwise pressure 101 at temperature 10 gives a factor
        // of exactly 1.
        if (tempareture + 273 == 0) {
            Pt = 1;
        } else {
            Pt = (pressure / 101) * (283 / (tempareture + 273));
        }
        R = R * Pt;
        double correctedY = posY - R;
        return correctedY;
    }
}
