/*
 * Caches property notices per phone in DBPropertyNotice and converts between these rows and
 * NoticeModel. Each row keeps two local flags, read and hidden, which a repeated save does not
 * overwrite unless the caller asks it to. The lists and the unread count skip hidden rows. Picture
 * URLs are stored as one string and split on "git;" when rows are turned back into models.
 * readNotice and delNotice change the flags on an existing row, or fall back to saveNoticeModel
 * for a notice not yet stored.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBPropertyNotice;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.biz.model.property.NoticePicsModel;
import com.ralrolin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertyNoticeDao {


    /**
     * 描述:获取通知消息
     */
    private static DBPropertyNotice getNoticeByPhoneAndId(String phone, String id) {
        DBPropertyNotice dbPropertyNotice = null;
        // Phone plus notice id identifies a row; only the first match is returned, and null when
        // none matches.
        List<DBPropertyNotice> list = new Select().from(DBPropertyNotice.class).where("t_phone = ? AND t_id = ?", phone, id).execute();
        if (list != null && list.size() > 0) {
            dbPropertyNotice = list.get(0);
        }
        return dbPropertyNotice;
    }

    private static List<DBPropertyNotice> getNoticesByPhone(String phone) {

        // Rows with t_isLocalDel 1 are left out, and the rest come newest first by t_date_time.
        return new Select().from(DBPropertyNotice.class).where("t_phone = ? AND t_isLocalDel != ? ", phone, 1).orderBy("t_date_time desc").execute();
    }

    /**
     * 描述: 获得物业通知消息,未读的数量
     */
    public static int getAllUnReadProperty(String phone) {
        // Counting in SQL avoids loading the rows; a notice counts as unread when t_click is 0 and
        // it is not hidden.
        return new Select().from(DBPropertyNotice.class).where("t_phone = ? AND t_isLocalDel != ? AND t_click = ?", phone, 1, 0).count();
    }

    /**
     * 描述:通过notice保存和更新DBPropertyNotic
     *
     * @param isSaveDelOrReadStatus 是否保存清空和已读状态
     */
    public static void saveNoticeModel(String phone, NoticeModel notice, boolean isSaveDelOrReadStatus) {
        DBPropertyNotice dbProperty = getNoticeByPhoneAndId(phone, notice.getId());
        // Only a new row gets its phone here; its flags keep the values a fresh DBPropertyNotice
        // has unless the branch below sets them.
        if (dbProperty == null) {
            dbProperty = new DBPropertyNotice();
            dbProperty.setPhone(phone);
        }
        // The content fields are overwritten on every save, so saving the same notice again
        // refreshes the cached text, dates and pictures.
        dbProperty.setT_id(notice.getId());
        dbProperty.setCommunity_id(notice.getCommunity_id());
        dbProperty.setCommunity_name(notice.getCommunity_name());
        dbProperty.setContent(notice.getContent());
        dbProperty.setCreated_at(notice.getCreated_at());
        dbProperty.setCreated_by(notice.getCreated_by());
        dbProperty.setRange_title(notice.getRange_title());
        dbProperty.setStatus(notice.getStatus());
        dbProperty.setTitle(notice.getTitle());
        dbProperty.setValid_begin(notice.getValid_begin());
        dbProperty.setValid_end(notice.getValid_end());
        dbProperty.setDate_time(notice.getDate_time());
        dbProperty.setPics(notice.getPics4List());

        // With false, a notice fetched again keeps the read and hidden flags already stored; for
        // example, a stored row with click 1 stays read even if the incoming notice carries 0.
        if (isSaveDelOrReadStatus) {
            //保存已读和隐藏的状态
            dbProperty.setIs_click(notice.getIs_click());
            dbProperty.setIs_localDel(notice.getIs_localDel());
        }
        // The stored flags are copied back into the caller's notice, so after the call it shows
        // what the database holds.
        notice.setIs_click(dbProperty.getIs_click());
        notice.setIs_localDel(dbProperty.getIs_localDel());

        dbProperty.save();
    }

    /**
     * 描述:通过数据库保存的dbProperty获得note
     */
    public static NoticeModel getNoticeModel(String phone, String id) {
        DBPropertyNotice dbProperty = getNoticeByPhoneAndId(phone, id);
        // When no row matches, an empty NoticeModel is returned rather than null.
        NoticeModel notice = new NoticeModel();
        if (dbProperty != null) {
            notice.setId(dbProperty.getT_id());
            notice.setCommunity_id(dbProperty.getCommunity_id());
            notice.setCommunity_name(dbProperty.getCommunity_name());
            notice.setContent(dbProperty.getContent());
            notice.setCreated_at(dbProperty.getCreated_at());
            notice.setCreated_by(dbProperty.getCreated_by());
            notice.setRange_title(dbProperty.getRange_title());
            notice.setStatus(dbProperty.getStatus());
            notice.setTitle(dbProperty.getTitle());
            notice.setValid_begin(dbProperty.getValid_begin());
            notice.setValid_end(dbProperty.getValid_end());
            notice.setIs_click(dbProperty.getIs_click());
            notice.setIs_localDel(dbProperty.getIs_localDel());
            notice.setDate_time(dbProperty.getDate_time());
            List<NoticePicsModel> picList = new ArrayList<NoticePicsModel>();
            if (dbProperty.getPics() != null) {
                // Empty pieces, such as one after a trailing separator, are skipped; pics stays
                // unset on the model when the stored string is null.
                String[] pics = dbProperty.getPics().split("git;");
                for (String p : pics) {
                    if (!StringUtils.isEmpty(p)) {
                        NoticePicsModel picsModel = new NoticePicsModel();
                        picsModel.setUrl(p);
                        picList.add(picsModel);
                    }
                }
                notice.setPics(picList);
            }
        }
        return notice;
    }

    /**
     * 描述:通过数据库保存的dbProperty获得所有未删除的note
     */
    public static List<NoticeModel> getAllNoticeModel(String phone) {

        // Each row maps to one model in the same newest-first order; an empty list is returned
        // when nothing matches.
        List<DBPropertyNotice> list = getNoticesByPhone(phone);
        List<NoticeModel> nList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                NoticeModel notice = new NoticeModel();
                notice.setId(list.get(i).getT_id());
                notice.setCommunity_id(list.get(i).getCommunity_id());
                notice.setCommunity_name(list.get(i).getCommunity_name());
                notice.setContent(list.get(i).getContent());
                notice.setCreated_at(list.get(i).getCreated_at());
                notice.setCreated_by(list.get(i).getCreated_by());
                notice.setRange_title(list.get(i).getRange_title());
                notice.setStatus(list.get(i).getStatus());
                notice.setTitle(list.get(i).getTitle());
                notice.setValid_begin(list.get(i).getValid_begin());
                notice.setValid_end(list.get(i).getValid_end());
                notice.setIs_click(list.get(i).getIs_click());
                notice.setDate_time(list.get(i).getDate_time());

                List<NoticePicsModel> picList = new ArrayList<NoticePicsModel>();
                if (list.get(i).getPics() != null) {
                    String[] pics = list.get(i).getPics().split("git;");
                    for (String p : pics) {
                        if (!StringUtils.isEmpty(p)) {
                            NoticePicsModel picsModel = new NoticePicsModel();
                            picsModel.setUrl(p);
                            picList.add(picsModel);
                        }
                    }
                    notice.setPics(picList);
                }

                nList.add(notice);
            }
        }


        return nList;
    }

    /**
     * 描述:把notice消息设置为已读
     */
    public static void readNotice(NoticeModel mNoticeModel, String phone) {
        DBPropertyNotice dbnotice = getNoticeByPhoneAndId(phone, mNoticeModel.getId());
        if (dbnotice != null) {
            dbnotice.setIs_click(1);
            dbnotice.save();
            // The caller's model is updated as well, so it matches the stored row without another
            // lookup.
            mNoticeModel.setIs_click(dbnotice.getIs_click());
        } else {
            //之前是null就做保存
            saveNoticeModel(phone, mNoticeModel, true);
        }
    }

    /**
     * 描述:把notice消息设置为已删
     */

    public static void delNotice(NoticeModel mNoticeModel, String phone) {
        DBPropertyNotice dbnotice = getNoticeByPhoneAndId(phone, mNoticeModel.getId());
        if (dbnotice != null) {
            // The row is hidden rather than removed, so its id stays known and a later save with
            // false keeps it out of the lists.
            dbnotice.setIs_localDel(1);
            dbnotice.save();
        } else {
            //之前是null就做保存
            saveNoticeModel(phone, mNoticeModel, true);
        }

    }

    /**
     * 描述:根据community_id删除物业通知消息
     */
    public static void delNoticeByCommunity_id(String phone, String community_id) {
        // Unlike delNotice, this removes the rows outright for that phone and community.
        new Delete().from(DBPropertyNotice.class).where("t_phone = ? AND t_community_id == ? ", phone, community_id).execute();
    }

    public static void delNoticeList(String phone, List<String> communityIds) {
        // A null list does nothing; each community id runs its own delete.
        if (communityIds != null) {
            for (int i = 0; i < communityIds.size(); i++) {
                delNoticeByCommunity_id(phone, communityIds.get(i));
            }
        }
    }
}
