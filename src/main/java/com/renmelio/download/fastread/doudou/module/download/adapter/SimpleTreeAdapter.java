/*
 * Renders a flat list of group rows and chapter rows for choosing chapters to download, and keeps
 * the selection and its totals in step. A row is a group when its id is non-empty and a chapter
 * otherwise. Groups show an arrow and a status derived from their chapters, while chapters are
 * indented and take their status from the chapter cache and failure records. In edit mode, tapping
 * a row's select icon toggles it. notifyData then carries the change between a group and its
 * chapter rows in mNodes, and statisticalSelect recounts chapters and beans over mAllNodes for the
 * listener.
 */
package com.renmelio.download.fastread.doudou.module.download.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Receives the selected chapter count and bean total after select-all and after each toggle.
     * It may be null, in which case the totals are not reported.
     */
    private onSelectChapterListener mListener;
    /**
     * Starts true; while false, taps on the select icon are ignored but rows still render.
     */
    private boolean mIsEdit = true;

    public SimpleTreeAdapter(ListView mTree, Context context, List<DownLoadChapterBean> datas) {
        super(mTree, context, datas);
    }

    public void setSelectChapterListener(onSelectChapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Selects or deselects every node
     *
     * @param state true: All selected false: All cancelled
     */
    public void setSelectAllState(boolean state) {
        int loadChapter = 0;
        int loadBean = 0;
        // Iterates the shown rows and sets is_canceldownload equal to state on each, so
        // statisticalSelect later treats every group as touched.
        for (DownLoadChapterBean bean : mNodes) {
            bean.is_download = state;
            bean.is_canceldownload = state;
            // Only group rows add to the totals, and only when selecting. E.g. groups of 10 and 5
            // chapters with group_beans 20 and 0 report (15, 20); deselecting reports (0, 0).
            if (!TextUtils.isEmpty(bean.id) && state) {
                //如果选中,累计更新已选章节和书豆数
                loadChapter += bean.chapters.size();//章节数
                loadBean += bean.group_beans;//书豆数
            }
            // The chapter objects in each group's chapters list are updated too, because
            // statisticalSelect reads those lists for partly selected groups.
            if (!TextUtils.isEmpty(bean.id) && bean.chapters != null && bean.chapters.size() > 0) {
                for (int i = 0; i < bean.chapters.size(); i++) {
                    DownLoadChapterBean chapterBean = bean.chapters.get(i);
                    chapterBean.is_download = state;
                }
            }
        }
        if (mListener != null) {
            mListener.selectChapterListener(loadChapter, loadBean);//将已选章节和书豆数回调出去
        }
        notifyDataSetChanged();
    }

    public void setIsEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

    public boolean getIsEdit() {
        return this.mIsEdit;
    }

    /**
     * Returns the full node list, including rows that are not shown.
     */
    public List<DownLoadChapterBean> getData() {
        return mAllNodes;
    }

    @Override
    public View getConvertView(DownLoadChapterBean node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_download_chapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.slectState = convertView.findViewById(R.id.select_download_state);
            viewHolder.chapterTitle = convertView.findViewById(R.id.download_chapter_title);
            viewHolder.downloadState = convertView.findViewById(R.id.download_state);
            viewHolder.groupSwitch = convertView.findViewById(R.id.is_show_switch);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reattached on every bind so the listener captures this row's node and position, not
        // those of the view's earlier binding.
        viewHolder.slectState.setOnClickListener(v -> {
            if (mIsEdit) {
                if (v instanceof ImageView) {
                    node.is_download = !node.is_download;//切换选中状态
                    ((ImageView) v).setImageResource(node.is_download ? R.mipmap.ic_dowaload_selected : R.mipmap.ic_dowaload_uncheck);
                    notifyData(node, position);
                    statisticalSelect();
                }
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();
        // Group rows get a white background, an arrow matching is_show and no indent. Chapter rows
        // get 20dp left padding and a divider that starts 43dp in.
        if (!TextUtils.isEmpty(node.id)) {
            convertView.setBackgroundResource(R.color.white);
            DisplayUtils.visible(viewHolder.groupSwitch);
            viewHolder.groupSwitch.setImageResource(node.is_show ? R.mipmap.ic_download_arrow_down : R.mipmap.ic_download_person_expand);
            initGroupDownloadState(viewHolder, node);
            params.setMargins(0, 0, 0, 0);
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setBackgroundResource(R.color.color_fafafa);
            DisplayUtils.gone(viewHolder.groupSwitch);
            initChildDownloadState(viewHolder, node, position);
            params.setMargins(DisplayUtils.dip2px(convertView.getContext(), 43), 0, 0, 0);
            convertView.setPadding(DisplayUtils.dip2px(convertView.getContext(), 20), 0, 0, 0);
        }
        // Margins and padding are set in both branches because a recycled view may last have been
        // the other kind of row.
        viewHolder.divider.setLayoutParams(params);

        viewHolder.slectState.setImageResource(node.is_download ? R.mipmap.ic_dowaload_selected : R.mipmap.ic_dowaload_uncheck);
        viewHolder.chapterTitle.setText(node.title);
        return convertView;
    }

    private class ViewHolder {
        ImageView slectState;
        TextView chapterTitle;
        TextView downloadState;
        ImageView groupSwitch;
        View divider;
    }

    /**
     * Maps a code to status text and colour: 0 waiting, 1 downloading, 2 downloaded, 3 failed. The
     * view is made visible first, so an unknown code shows the old text.
     */
    private void initDownloadState(TextView downloadState, int stateCode) {
        DisplayUtils.visible(downloadState);
        switch (stateCode) {
            case 0:
                downloadState.setTextColor(0xFFF4D454);
                downloadState.setText("等待下载");
                break;
            case 1:
                downloadState.setTextColor(0xFFF4D454);
                downloadState.setText("下载中");
                break;
            case 2:
                downloadState.setTextColor(0xFFDADADA);
                downloadState.setText("已下载");
                break;
            case 3:
                downloadState.setTextColor(0xFFFF5A41);
                downloadState.setText("下载失败");
                break;
        }
    }

    /**
     * 设置组章节的下载状态
     *
     * @param viewHolder
     * @param groupBean
     */
    private void initGroupDownloadState(ViewHolder viewHolder, DownLoadChapterBean groupBean) {
        // The scan stops on the iteration after the first failure. For free chapters (beans 0),
        // only the first missing cache file is counted, since the checks below only need zero
        // versus non-zero.
        int chapterFailTotal = 0;
        int chapterDownEndTotal = 0;
        for (DownLoadChapterBean chapterBean : groupBean.chapters) {
            if (chapterFailTotal == 1) {
                break;
            }
            // A chapter with non-zero beans always counts as unfinished, so a group holding one is
            // never shown as downloaded. Free chapters are checked against the failure record and
            // the cache.
            if (chapterBean.beans == 0) {
                if (MMKVUserManager.getInstance().checkChapterIsFail(chapterBean.book_id, groupBean.id, chapterBean.content_id, chapterBean.order)) {
                    chapterFailTotal++;
                }
                if (chapterDownEndTotal != 1 && CacheManager.getInstance().getDownloadChapterFile(chapterBean.book_id, chapterBean.order) == null) {
                    chapterDownEndTotal++;
                }
            } else {
                chapterDownEndTotal++;
            }
        }
        DisplayUtils.visible(viewHolder.downloadState);
        // Priority runs queued, then failed, then downloaded, else hidden. A queued group shows
        // downloading if it is the service's current group and waiting otherwise. A group with an
        // empty chapter list counts as downloaded.
        if (DownloadBookService.isExistQueue(groupBean.id)) {
            int downloadState = TextUtils.equals(DownloadBookService.getCurrentGroupId(), groupBean.id) ? 1 : 0;
            initDownloadState(viewHolder.downloadState, downloadState);
        } else if (groupBean.chapters.size() > 0 && chapterFailTotal > 0) {
            initDownloadState(viewHolder.downloadState, 3);
        } else if (chapterDownEndTotal == 0) {
            initDownloadState(viewHolder.downloadState, 2);
        } else {
            DisplayUtils.gone(viewHolder.downloadState);
        }
    }

    /**
     * 设置子章节的下载状态
     *
     * @param viewHolder
     * @param chapterBean
     */
    private void initChildDownloadState(ViewHolder viewHolder, DownLoadChapterBean chapterBean, int currentIndex) {
        // A cached chapter shows downloaded whatever its failure record says. Otherwise the
        // failure record is keyed by the id of the group row found above it.
        if (CacheManager.getInstance().getDownloadChapterFile(chapterBean.book_id, chapterBean.order) == null) {
            // Steps backward from this row and takes the first row with an id as the chapter's
            // group.
            for (int index = currentIndex; index < mNodes.size(); index--) {
                DownLoadChapterBean groupBean = mNodes.get(index);
                if (!TextUtils.isEmpty(groupBean.id)) {
                    boolean isFail = MMKVUserManager.getInstance().checkChapterIsFail(chapterBean.book_id, groupBean.id, chapterBean.content_id, chapterBean.order);
                    if (isFail) {
                        initDownloadState(viewHolder.downloadState, 3);
                    } else {
                        DisplayUtils.gone(viewHolder.downloadState);
                    }
                    break;
                }
            }
        } else {
            initDownloadState(viewHolder.downloadState, 2);
        }
    }

    public interface onSelectChapterListener {
        void selectChapterListener(int chapter, int beans);
    }

    /**
     * Keeps a group row and its chapter rows consistent after one row is toggled. It works on
     * mNodes, so only chapter rows that directly follow the group there are considered.
     */
    private void notifyData(DownLoadChapterBean bean, int position) {
        if (TextUtils.isEmpty(bean.id)) {
            // For a chapter row, step back to its group and set is_canceldownload there. The group
            // becomes selected only when every chapter row up to the next group is selected, e.g.
            // three rows with one unselected leave the group unselected.
            for (int i = position; i < mNodes.size(); i--) {
                DownLoadChapterBean downBean = mNodes.get(i);
                if (!TextUtils.isEmpty(downBean.id)) {
                    downBean.is_canceldownload = true;//有子章节cancel为true,说明该组中有章节发生变化
                    boolean state = true;
                    for (int j = i + 1; j < mNodes.size(); j++) {
                        DownLoadChapterBean downBean1 = mNodes.get(j);
                        if (TextUtils.isEmpty(downBean1.id)) {
                            if (!downBean1.is_download) {
                                state = false;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    downBean.is_download = state;
                    break;
                }
            }
        } else {
            //修改cancel，说明该组中所有章节状态一致
            bean.is_canceldownload = bean.is_download;
            //组内章节也同时修改数据
            for (int i = position + 1; i < mNodes.size(); i++) {
                DownLoadChapterBean element = mNodes.get(i);
                if (TextUtils.isEmpty(element.id)) {
                    element.is_download = bean.is_download;
                } else {
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 统计被选中的（书豆->章节）
     */
    private void statisticalSelect() {
        int chapter = 0;
        int beans = 0;
        // Recounts over all nodes, so the totals do not depend on which groups are expanded. Nodes
        // with is_canceldownload false are skipped. A selected group adds its group_beans and
        // chapter count; otherwise each selected chapter adds 1 and its beans. E.g. a touched but
        // unselected group whose selected chapters cost 5 and 0 beans adds (2, 5).
        for (int i = 0; i < mAllNodes.size(); i++) {
            DownLoadChapterBean bean = mAllNodes.get(i);
            if (bean.is_canceldownload) {//已被修改
                if (bean.is_download) {//整组被选中
                    beans = beans + bean.group_beans;
                    chapter = chapter + (Utils.isEmptyList(bean.chapters) ? 0 : bean.chapters.size());
                } else {
                    for (DownLoadChapterBean downChapterBean : bean.chapters) {
                        if (downChapterBean.is_download) {
                            chapter = chapter + 1;
                            beans = beans + downChapterBean.beans;
                        }
                    }
                }
            }
        }
        if (mListener != null) {
            mListener.selectChapterListener(chapter, beans);
        }
    }
}
