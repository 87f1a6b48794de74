/*
 * Pairs the sites presenter, whose getSitesASync reports back through the view and whose
 * getSearchSitesResult returns matches for a query, with the ISitesView it gets through init.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;

import java.util.List;

/**
 * getSitesASync answers with either getSitesComplete or getSitesFaild.
 */
public interface ISitesContract {
    interface ISitesPresenter extends IPresenter<ISitesView> {
        void getSitesASync();

        /**
         * Never null.
         */
        List<SearchSiteEntity> getSearchSitesResult(String query);
    }

    interface ISitesView extends IView {
        void getSitesComplete();

        void getSitesFaild();
    }
}
