/*
 * Offers two string comparisons. getSimilarity scales edit distance to a score from 0 to 1.
 * isSimilarString folds some pinyin-like spellings, then accepts equality or containment of a long
 * enough string.
 */
package cn.obtezo.utils;

/**
 * 计算2个字符串的相似度
 *
 */
public class SimilarityUtil {
    /**
     * 计算两个字符串的相似度（0-1，1表示完全相同，0表示完全不同）
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 返回相似度
     */
    public static float getSimilarity(String str1, String str2) {
        //[2]初始化一个二维数组
        int[][] distance = new int[str1.length() + 1][str2.length() + 1];

        //[3]初始化第一行,第一列
        for (int i = 0; i <= str1.length(); i++) {
            distance[i][0] = i;
        }
        for (int j = 0; j <= str2.length(); j++) {
            distance[0][j] = j;
        }

        //[4]用动态规划处理其他列
        for (int i = 1; i <= str1.length(); i++) {
            for (int j = 1; j <= str2.length(); j++) {
                /**
                 * distance[i-1][j-1]+cost 表示左上角元素
                 * distance[i][j-1]+1 表示左边的元素
                 * distance[i-1][j]+1 表示上边的元素
                 */
                int cost = str1.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1;
                // Each cell holds the fewest single-character inserts, deletes or substitutions
                // that turn the first i chars of str1 into the first j chars of str2. For example,
                // "kitten" vs "sitting" ends at 3.
                distance[i][j] = min(distance[i - 1][j - 1] + cost, distance[i][j - 1] + 1, distance[i - 1][j] + 1);
            }
        }

        // Two empty strings are alike: the divisor is at least 1, so they give 1. A null argument
        // throws earlier, at length().
        System.out.println("字符串\"" + str1 + "\"与\"" + str2 + "\"的比较");
        //[5]取数组右下角的值，同样不同位置代表不同字符串的比较
        System.out.println("差异步骤：" + distance[str1.length()][str2.length()]);
        //[6]计算相似度
        float similarity = 1 - (float) distance[str1.length()][str2.length()] / Math.max(1, Math.max(str1.length(), str2.length()));
        System.out.println("相似度：" + similarity);
        return similarity;
    }

    /**
     * 得到最小值
     */
    private static int min(int... nums) {
        int min = Integer.MAX_VALUE;
        for (int num : nums) {
            if (min > num) {
                min = num;
            }
        }
        return min;
    }

    public static boolean isSimilarString(String str1, String str2) {
        // Empty or null input is never similar, even when both strings are empty.
        if (str1 == null || str1.isEmpty() || str2 == null || str2.isEmpty()) {
            return false;
        }
        str1 = replaceHeadAndTailString(str1);
        str2 = replaceHeadAndTailString(str2);
        if (str1.equals(str2)) {
            return true;
        } else if (str1.contains(str2) && str2.length() > 4) {
            return true;
        } else if (str2.contains(str1) && str1.length() > 4) {
            return true;
        }
        return false;
    }

    private static String replaceHeadAndTailString(String str) {
        str = replaceHeadString(str);
        str = replaceTailString(str);
        return str;
    }

    /**
     * Only the first matching rule applies, and it replaces every occurrence. "zhuang" becomes
     * "zuang" here and "zuan" in replaceTailString, while a string holding both zh and l keeps its
     * l.
     */
    private static String replaceHeadString(String str) {
        if (str.contains("zh")) {
            str = str.replaceAll("zh", "z");
        } else if (str.contains("ch")) {
            str = str.replaceAll("ch", "c");
        } else if (str.contains("sh")) {
            str = str.replaceAll("sh", "s");
        } else if (str.contains("l")) {
            str = str.replaceAll("l", "n");
        }
        return str;
    }

    /**
     * Also first match only: "xing" becomes "xin", but "xiangming" becomes "xianming", because the
     * ing rule is skipped once ang matched.
     */
    private static String replaceTailString(String str) {
        if (str.contains("ang")) {
            str = str.replaceAll("ang", "an");
        } else if (str.contains("eng")) {
            str = str.replaceAll("eng", "en");
        } else if (str.contains("ing")) {
            str = str.replaceAll("ing", "in");
        }
        return str;
    }
}
