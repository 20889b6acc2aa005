/*
 * Finds the most frequent value in a list whose equal values sit next to each other. It compresses
 * adjacent runs into parallel lists of run lengths and run values, then picks the longest recorded
 * run.
 */
package com.bigkoo.pickerview;

import java.util.ArrayList;
import java.util.List;

/**
 * 追踪最多重复数值
 */
public class BinarySearch {
    public static int disply(List<Integer> list) {
        List<Integer> diff = new ArrayList<Integer>();   //保存每个元素出现的次数
        List<Integer> diffvalues = new ArrayList<Integer>(); //保存每个元素的数值
        int count = 1;
        //得到list中每个元素出现的次数,并且将其压缩为没有重复元素的列表
        for (int i = 0;i < list.size()-1;i++) {
            // A run is recorded only when the next value differs. For [1,1,2,3,3,3,4] this records
            // counts [2,1,3] for values [1,2,3], and disply returns 3.
            boolean f = list.get(i).intValue() != list.get(i + 1).intValue();
            if (f) {
                diff.add(count);
                diffvalues.add(list.get(i));
                count = 1;
            }
            if (list.get(i).intValue() == list.get(i+1).intValue()) {
                count += 1;
            }
        }
        System.out.println(diffvalues);
        Integer[] diffNum = new Integer[diff.size()];
        Integer[] diffValues = new Integer[diffvalues.size()];
        diff.toArray(diffNum);
        diffvalues.toArray(diffValues);
        //找到list中出现次数最多的数值  macNum的值就是list出现最多的次数
        int macNum = 0;
        int maxIndex = 0;
        for (int j = 0;j < diffNum.length;j++) {

            if (macNum < diffNum[j]) macNum = diffNum[j];
            System.out.println("元素" + diffValues[j] + "出现" + diffNum[j] + "次");
        }
        //找到list中出现次数最多的数值  macNum的次数值在预先集合中所在的位置
        for (int k = 0;k < diffNum.length;k++) {
            if (macNum == diffNum[k]) {
                maxIndex = k;
            }
        }
        return diffValues[maxIndex];
    }
}
