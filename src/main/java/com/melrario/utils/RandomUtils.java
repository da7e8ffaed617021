/*
 * Draws distinct longs by picking random indexes and rejecting any index already marked as taken.
 */
package com.melrario.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomUtils {
    /**
     * 从指定范围内生成一组不重复的随机数
     * @param count  从随机数 list 中取出 多少个数
     * @param randomBelongTo  随机数区间
     * @param startLongValue  随机数起始值
     * @return 不重复的随机数列表
     */
    public static List<Long> randomNoRepeatLongArray(int count,int randomBelongTo,long startLongValue){
        // With count 2, randomBelongTo 5 and startLongValue 100, the result holds two different
        // values from 100 to 104.
        Random random = new Random();
        //初始化下标数组，已取出的下标标记为 -1
        int[] ints = new int[randomBelongTo];
        for (int i = 0; i < randomBelongTo; i++) {
            ints[i] = i;
        }

        List<Long> list = new ArrayList<>();
        // This loop ends only if count is at most randomBelongTo.
        while (list.size() < count) {
            int temp = random.nextInt(randomBelongTo);
            if (ints[temp] != -1) {
                long num = temp + startLongValue;
                System.out.printf("num:%04d", num);
                list.add(num);
                ints[temp] = -1;
            }
        }

        return list;
    }
}
