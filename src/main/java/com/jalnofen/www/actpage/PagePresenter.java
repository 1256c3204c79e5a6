/*
 * Keeps the ordered stack of page fragments for PageActivity and decides what each navigation
 * request does to it. onAddFragment asks the view for a new page, and the view creates it and only
 * then records it through onListAddFragment, so fragList tracks the pages the view has added.
 * Removals always pop from the end and tell the view to remove that fragment. Most then post a
 * PageRefresh or ReturnedData event tagged with the page that ends up on top, and when no page
 * would remain the view is asked to finish instead.
 */
package com.jalnofen.www.actpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalnofen.www.data.Constant;
import com.jalnofen.www.data.modelBean.CurrentPageBean;
import com.jalnofen.www.data.modelBean.ReturnedData;
import com.jalnofen.www.fragpageweb.PageRefresh;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PagePresenter implements PageContract.Presenter {

    @Nullable
    private PageContract.View xzPageView;
    private PageModel xzModel;
    private Context mContext;

    /**
     * Tags are the timestamp strings made in onAddFragment, and events use them to address a page.
     */
    private List<Fragment> fragList = new ArrayList<>();//已添加的页面Fragment，按打开顺序排列

    /**
     * Guards subscribe so that the bundle's page is added on the first resume only.
     */
    private boolean xzBOnResume = false;

    public PagePresenter(PageContract.View xzView,Context  context,Intent intent) {
        xzPageView = xzView;
        xzView.initViews();
        xzModel = new PageModel(context,this,intent);
        mContext = context;

        xzBOnResume = false;
    }

    /**************Activity生命周期******************/

    @Override
    public void subscribe() {//OnResume时调用
        if (!xzBOnResume) {
            onAddFragment(xzModel.backXzBundle());
            xzBOnResume = true;
        }
    }

    @Override
    public void unSubscribe() {//暂无

    }

    /**************Fragment生命周期******************/
    @Override
    public void xzAction_backAndRefresh() {
        //只剩第二页时(直接返回第一页)
        if (fragList.size() >= 2) {//限制返回第一页
            // With pages [A, B, C], this removes C and posts a refresh tagged B.
            xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
            fragList.remove(fragList.size() - 1);
            EventBus.getDefault().post(new PageRefresh(fragList.get(fragList.size() - 1).getTag()));
        } else if (fragList.size() == 1) {//表示剩余最后一页时
            xzPageView.finish_page(true);
        } else {//弹层无闭合情况,空作用
            xzPageView.closeSlideLayout();
        }
    }

    @Override
    public void xzAction_currentPage(int index) {
        // index must be a valid index below fragList.size().
        EventBus.getDefault().post(new CurrentPageBean(fragList.get(index).getTag()));
    }

    @Override
    public void onBackButtonEvent() {
        // The back button pops exactly one page, and finishes the activity when only one page
        // remains.
        onBackDeltaEvent(1);
    }

    @Override
    public void onBackDeltaEvent(int delta) {
        // With [A, B, C], this removes C and B and refreshes A. With one page, -1 falls to the
        // next branch: size > -1 holds, the loop runs zero times, and a refresh is posted for that
        // page, or with no tag when the list is empty.
        if (delta == -1 && fragList.size() > 1) {//回到第一页，且有至少2页时
            int removeCount = fragList.size() - 1;
            for (int i = 0; i < removeCount; i++) {
                xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
                fragList.remove(fragList.size() - 1);
            }
            PageRefresh pageRefresh = new PageRefresh();
            pageRefresh.setTag(fragList.get(fragList.size() - 1).getTag());
            EventBus.getDefault().post(pageRefresh);
        } else if (fragList.size() > delta) {
            for (int i = 0; i < delta; i++) {
                xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
                fragList.remove(fragList.size() - 1);
            }
            PageRefresh pageRefresh = new PageRefresh();
            if (fragList.size() > 0) pageRefresh.setTag(fragList.get(fragList.size() - 1).getTag());
            EventBus.getDefault().post(pageRefresh);
        } else {
            xzPageView.finish_page(false);
        }
    }

    /**
     * 移除最新页面
     *
     * @return true表示还剩有上一页
     */
    @Override
    public boolean onBackPressPresenter() {
        if (fragList.size() > 1) {
            // Both events go to the page that will be on top, and its tag is read before the
            // removal.
            String tag = fragList.get(fragList.size() - 2).getTag();
            EventBus.getDefault().post(new ReturnedData(tag));//返回数据到上一页Web
            PageRefresh pageRefresh = new PageRefresh();
            pageRefresh.setTag(tag);
            EventBus.getDefault().post(pageRefresh);

            //去除最新页面
            xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));

            //Frag清掉当前
            fragList.remove(fragList.size() - 1);
            return true;
        }else if (fragList.size() > 0) {//只剩一个时，移除第一页
            // With one page left, that page gets the ReturnedData itself and is removed, and false
            // tells the activity to leave as well.
            String tag = fragList.get(fragList.size() - 1).getTag();
            EventBus.getDefault().post(new ReturnedData(tag));//回第一页WebView

            //去除最新页面
            xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));

            //Frag清掉当前
            fragList.remove(fragList.size() - 1);

            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onAddFragment(Bundle xzPageWebBundle) {
        // The timestamp becomes the fragment tag and the key for later refresh events.
        String xzTag = String.valueOf(System.currentTimeMillis());
        xzPageView.xzAddFragmentToLayout(xzPageWebBundle.getString(Constant.PAGE_URL),xzTag,
                xzPageWebBundle.getString(Constant.REQUEST_DATA));
    }

    @Override
    public void onRemoveSpecifiedPages(int delta) {
        // No refresh is posted here. With three pages, delta 2 pops two, delta 3 finishes, and
        // delta 4 does nothing.
        if (delta == -1) {//用于主页关闭
            xzPageView.finish_page(false);
        } else if (delta < fragList.size()) {
            for (int i = 0; i < delta; i++) {
                xzPageView.xzAction_removeFragment(fragList.get(fragList.size() - 1));
                fragList.remove(fragList.size() - 1);
            }
        } else if (delta == fragList.size()) {
            xzPageView.finish_page(false);
        }
    }

    /**
     * 发布Fragment注册
     *
     * @param frag 需要添加的Frag
     */
    @Override
    public void onListAddFragment(Fragment frag) {
        // Called by the view after the fragment transaction, so list order is the order in which
        // pages were added.
        fragList.add(frag);
    }

    @Override
    public void addFragmentToSide(int addLayoutId,String xzWebUrl,int percent) {
        // Side fragments bypass fragList entirely.
        xzPageView.addFragmentToSide(addLayoutId,xzWebUrl,percent);
    }

    /**
     * @return 是否从广告页进入
     */
    @Override
    public boolean onFromAdvertPage() {
        // Reads the model's launch-bundle flag, which is false when the key is absent.
        return xzModel.onFromAdvertAct();
    }


}
