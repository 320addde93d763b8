/*
 * Receives the banner slides built from an ad plan response.
 */
package com.ralrolin.gzsh.service.ad;

import com.ralrolin.biz.model.home.HomeData;

import java.util.List;

public interface SlidesLoadCallback {
    void  onSuccCreateSlidesView(List<HomeData> homeDatas);
}
