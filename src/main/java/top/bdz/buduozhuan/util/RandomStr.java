/*
 * Generates lists of ten randomly composed broadcast lines for a scrolling marquee, each built
 * around a masked random phone number. All lists draw from one shared Random.
 */
package top.bdz.buduozhuan.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Description: 跑马灯里滚动的随机播报
 */
public class RandomStr {

    private static final Random RANDOM = new Random();

    private static final int[] MONEY = {1, 2, 5, 10, 20, 100};

    private static final String[] BROKEN = {"p30手机", "蓝牙耳机", "脂肪秤", "小米手环"};

    /**
     * 随机手机号，中间四位打码，如 138****5678
     */
    private static String randomTel() {
        String[] heads = {"130", "135", "138", "150", "158", "176", "186", "189"};
        // %04d pads the last four digits, so 42 becomes 0042 and the result is always 11
        // characters long.
        return heads[RANDOM.nextInt(heads.length)] + "****" + String.format("%04d", RANDOM.nextInt(10000));
    }

    public static List<String> randomWithDraw() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Amounts come only from the MONEY table.
            list.add("用户" + randomTel() + "刚刚提现了" + MONEY[RANDOM.nextInt(MONEY.length)] + "元");
        }
        return list;
    }

    public static List<String> randomReward() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // nextInt(90) + 10 gives a coin count from 10 to 99.
            list.add("用户" + randomTel() + "在游戏中获得了" + (RANDOM.nextInt(90) + 10) + "个金币");
        }
        return list;
    }

    public static List<String> getBrokenStr() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add("恭喜" + randomTel() + "抽中了" + BROKEN[RANDOM.nextInt(BROKEN.length)] + "碎片");
        }
        return list;
    }

    public static List<String> getWinPerson(int winNum) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Every line names the period before winNum, e.g. winNum 5 gives period 4.
            list.add("第" + (winNum - 1) + "期中奖用户" + randomTel());
        }
        return list;
    }
}
