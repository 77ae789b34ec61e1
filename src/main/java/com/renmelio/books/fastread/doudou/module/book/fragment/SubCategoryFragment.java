package com.renmelio.books.fastread.doudou.module.book.fragment;

/**
 * 子分类书籍列表
 */
public class SubCategoryFragment extends CategoryBooksFragment {

    public static SubCategoryFragment newInstance(String categoryId1, String categoryId2, String site) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        fragment.setArguments(CategoryBooksFragment.newInstance(categoryId1, categoryId2, site).getArguments());
        // Shown alone (no pager sets the hint), so it is visible from the start and loads its first page.
        fragment.setUserVisibleHint(true);
        return fragment;
    }
}
