/*
 * Base ListView adapter keeping two lists: mAllNodes, every group and chapter node, and mNodes,
 * the shown rows derived from it by TreeHelper. getCount, getItem and getView all read mNodes, and
 * getView passes each row to the subclass's getConvertView. Tapping a group row flips its is_show
 * and rebuilds mNodes, which expands or collapses it.
 */
package com.renmelio.download.fastread.doudou.module.download.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.utils.TreeHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * The node array of the tree after sorting
     */
    protected List<DownLoadChapterBean> mNodes;

    protected LayoutInflater mInflater;

    protected Context mContext;

    /**
     * Expansion state lives on these nodes' is_show flags, not in the adapter.
     */
    protected List<DownLoadChapterBean> mAllNodes = new ArrayList<>();

    protected List<Integer> lst = new ArrayList<>();

    /**
     * This registers the ListView's only item-click listener, so setting another listener on it
     * later replaces the expand behaviour.
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<DownLoadChapterBean> datas) {
        mAllNodes = datas;
        mNodes = TreeHelper.getRootNodes(mAllNodes);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        //tapping a row expands or collapses its group
        mTree.setOnItemClickListener((parent, view, treePosition, id) -> expandOrCollapse(treePosition));
    }

    public void setData(List<DownLoadChapterBean> datas) {
        mAllNodes = datas;
        mNodes = TreeHelper.getRootNodes(mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * Close or open a node
     *
     * @param position
     */
    private void expandOrCollapse(int position) {
        // position is a shown row, so it indexes mNodes; chapter rows (empty id) are ignored.
        DownLoadChapterBean n = mNodes.get(position);

        if (n != null && !TextUtils.isEmpty(n.id))//Non-leaf nodes (node with id)
        {
            n.is_show = !n.is_show;
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            notifyDataSetChanged();// Refresh view
        }

    }

    /**
     * Close the expandable node
     */
    public void closeAllNode() {

        // Clears is_show on every node before redrawing, so all groups close.
        for (int i = mAllNodes.size() - 1; i >= 0; i--) {
            DownLoadChapterBean n = mAllNodes.get(i);
            if (n != null) {
                n.is_show = false;
            }
            mNodes = TreeHelper.getRootNodes(mAllNodes);
        }
        notifyDataSetChanged();

        lst.clear();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever rows are expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getConvertView(mNodes.get(position), position, convertView, parent);

    }

    /**
     * Subclasses should implement this method by themselves
     *
     * @param node
     * @param convertView
     * @param parent
     * @return
     */
    public abstract View getConvertView(DownLoadChapterBean node, int position, View convertView, ViewGroup parent);
}
