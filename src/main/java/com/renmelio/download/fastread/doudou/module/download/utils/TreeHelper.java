/*
 * Flattens a list of chapter-group beans into the rows an expandable list shows. A bean with a
 * non-empty id counts as a group row; filterVisibleNode adds its chapters right after it when it
 * is expanded, and getRootNodes keeps only the group rows.
 */
package com.renmelio.download.fastread.doudou.module.download.utils;

import android.text.TextUtils;

import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;

import java.util.ArrayList;
import java.util.List;

public class TreeHelper {

    public static List<DownLoadChapterBean> filterVisibleNode(List<DownLoadChapterBean> others) {
        List<DownLoadChapterBean> result = new ArrayList<>();
        for (DownLoadChapterBean b : others) {
            if (!TextUtils.isEmpty(b.id)) {//类型为grade
                result.add(b);
            }
            if (b.is_show) {//展开状态
                // Chapters of a group that is not downloaded but can be cancelled are added as
                // they are; in every other case each chapter's is_download is overwritten with the
                // group's, which changes the input beans.
                if (!b.is_download && b.is_canceldownload) {//可以取消，并且未下载的
                    result.addAll(b.chapters);
                } else {
                    for (DownLoadChapterBean db : b.chapters) {
                        db.is_download = b.is_download;
                        result.add(db);
                    }
                }
            }
        }
        return result;
    }

    public static List<DownLoadChapterBean> getRootNodes(List<DownLoadChapterBean> others) {
        List<DownLoadChapterBean> result = new ArrayList<>();
        for (DownLoadChapterBean b : others) {
            if (!TextUtils.isEmpty(b.id)) {
                result.add(b);
            }
        }
        return result;
    }

    private static void addNode(List<DownLoadChapterBean> nodes, DownLoadChapterBean b, int fpostion, int postion) {
    }
}
