/*
 * Works out page counts and page contents for the current user's stored messages, using a default
 * page size of 20. Each call opens a MessageStore for the user id read at that moment, so after an
 * account switch it reads the new user's data.
 */
package com.renmelio.novel.fastread.doudou.module.message.presenter;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageStore;

import java.util.List;

public class MessageRepository {

    /**
     * The page count is a ceiling division. For example, 45 messages with page size 20 give 45/20
     * = 2 plus 1 for the remainder of 5, so 3 pages; 0 messages give 0 pages.
     */
    public int getPageCount(int pageSize) {
        MessageStore store = new MessageStore(UserUtils.getUserId(Xutils.getContext()));
        int count = store.count();
        int result = count / pageSize;
        if (count > 0 && count % pageSize > 0) {
            result += 1;
        }
        return result;
    }

    public int getPageCount() {
        return getPageCount(20);
    }

    public List<MessageBean> loadPage(int page, int pageSize) {
        MessageStore store = new MessageStore(UserUtils.getUserId(Xutils.getContext()));
        // The offset is page * pageSize, so page 2 with size 20 starts at row 40.
        return store.queryPage(pageSize, page * pageSize);
    }

    public List<MessageBean> loadPage(int page) {
        return loadPage(page, 20);
    }

}
