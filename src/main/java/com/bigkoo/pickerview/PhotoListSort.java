/*
 * Orders Photo lists by their time strings, which are read as numbers with Long.parseLong.
 * classify splits photos into those without and those with a take time and sorts each group by
 * ascending time. It then joins the groups with the undated one first and stamps each photo's
 * timeAxle with the time it was sorted by. sceneSort instead sorts a list in place by take time,
 * largest first.
 */
package com.bigkoo.pickerview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoListSort {
    /**
     * Returns the same list it sorted. Every element must be a Photo with a numeric takeTimei, or
     * the parse throws.
     */
    public static List sceneSort(List list) {
        sceneSortComparator(list);
        return list;
    }

    private static void sceneSortComparator(List<Photo> list) {
        Collections.sort(list, new Comparator<Photo>() {
            @Override
            public int compare(Photo lhs, Photo rhs) {
                return Long.compare(Long.parseLong(rhs.getTakeTimei()), Long.parseLong(lhs.getTakeTimei()));
            }
        });
    }

    /**
     * 将照片按是否有拍照时间分离并分别排序，合并后设置 TimeAxle
     *
     * @param list 预先存储照片的集合
     * @return 通过返回最后的照片集合
     */
    public static List classify(List list) throws Exception {
        List<Photo> imagesListHaveTakeTime = new ArrayList<>();
        List<Photo> imagesListNotTakeTime = new ArrayList<>();
        // Any non-Photo element aborts with an Exception, so a mixed list is neither sorted nor
        // stamped.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Photo) {
                if (((Photo) list.get(i)).getTakeTimei() == null) {
                    imagesListNotTakeTime.add(((Photo) list.get(i)));
                } else {
                    imagesListHaveTakeTime.add(((Photo) list.get(i)));
                }
            } else {
                throw new Exception("PhotoListSort classify 传入List 类型错误！");
            }
        }
        imageTakeTimeSort(imagesListHaveTakeTime);
        imageCreateTimeSort(imagesListNotTakeTime);
        List<Photo> imagesList = merge(imagesListHaveTakeTime, imagesListNotTakeTime);
        return imagesList;
    }

    private static void imageTakeTimeSort(List<Photo> list) {
        Collections.sort(list, new Comparator<Photo>() {
            @Override
            public int compare(Photo lhs, Photo rhs) {
                return Long.compare(Long.parseLong(lhs.getTakeTimei()), Long.parseLong(rhs.getTakeTimei()));
            }
        });
    }

    /**
     * 按照创建时间排序
     */
    private static void imageCreateTimeSort(List<Photo> list) {
        // Photos without a take time must carry a numeric createTime, or this parse throws.
        Collections.sort(list, new Comparator<Photo>() {
            @Override
            public int compare(Photo lhs, Photo rhs) {
                return Long.compare(Long.parseLong(lhs.getCreateTime()), Long.parseLong(rhs.getCreateTime()));
            }
        });
    }

    /**
     * 将两个集合合并为Photo 的集合
     *
     * @param imagesListHaveTakeTime 时间轴 图片
     * @param imagesListNotTakeTime  没有时间轴 图片
     * @return merge 过后的集合
     */

    private static List<Photo> merge(List<Photo> imagesListHaveTakeTime, List<Photo> imagesListNotTakeTime) {
        // Builds a new list and leaves the input order unchanged, but timeAxle is set on the
        // shared Photo objects. Take A (no take time, createTime 5), B (take 30) and C (take 10):
        // the result is A, C, B with timeAxle 5, 10 and 30. Collections.sort is stable, so equal
        // times keep their input order.
        List<Photo> merge_imagesList = new ArrayList<>();
        merge_imagesList.addAll(imagesListNotTakeTime);
        merge_imagesList.addAll(imagesListHaveTakeTime);

        for (int i = 0; i < merge_imagesList.size(); i++) {
            if (merge_imagesList.get(i).getTakeTimei() != null) {//有takeTime用takeTime，没有用createTime
                merge_imagesList.get(i).setTimeAxle(merge_imagesList.get(i).getTakeTimei());
            } else {
                merge_imagesList.get(i).setTimeAxle(merge_imagesList.get(i).getCreateTime());
            }
        }

        return merge_imagesList;
    }


}
