/*
 * Shows the phone's contacts in a list with a letter index and a search box, and sends an invite
 * request for a contact tapped in the list. A ContactManager loads the contacts and hands the list
 * back through onUpdateEnd, which fills the adapter and registers a ContentObserver whose change
 * events run loadContacts again. Each change of the search text filters the loader's list in three
 * steps: number containment, then a substring of the name, then a pinyin match built from
 * fuzzyMatchByName, matchLastName and pyEntityMatch. Each step records match index, key, length
 * and type on the ContactModel. Leaving the screen returns RESULT_OK only after an invite was
 * tapped.
 */
package com.ralrolin.gzsh.ui.activity.open;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.service.bis.contact.ContactAdapter;
import com.ralrolin.gzsh.service.bis.contact.ContactManager;
import com.ralrolin.gzsh.service.bis.contact.ContactModel;
import com.ralrolin.gzsh.service.bis.contact.InviteModel;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.commonView.ScrollAlphalChangeView;
import com.ralrolin.gzsh.util.chineseChar.ConverChineseCharToEn;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsActivity extends BaseFragmentActivity implements SearchView.OnQueryTextListener,
        ContactAdapter.InvitesListener, ContactManager.ContactsLoadedListener {
    /**
     * Handed to the adapter at construction; onUpdateEnd replaces this reference with the loader's
     * list, which the posted runnable then gives to the adapter.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    private Handler handler = new Handler();
    private ScrollAlphalChangeView   charListView;
    private TextView                  choseCharView;
    private ListView                contactsListView;
    private ContactAdapter          adapter;
    /**
     * Set in loadContacts; filterContacts reads the unfiltered list from it rather than from the
     * contacts field.
     */
    private ContactManager          contactLoader;
    private SearchView              searchView;

    //是否已经点击
    private boolean   hasInvited;
    //已邀请列表
    private List<InviteModel> treatedList;
    //相关变量
    private String    token, roomId, communityId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initToolbar creates the adapter that onUpdateEnd later updates, and
        // readIntent fills treatedList before loadContacts passes it to the loader.
        initToolbar();
        readIntent();
        loadContacts();
        onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_CONTACT_ACTIVITY");
    }

    private void initToolbar() {
        // The toolbar's back arrow goes through finishWithResult, so it returns the same result as
        // the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        contactsListView = findView(R.id.contacts_listview);

        charListView = (ScrollAlphalChangeView) findViewById(R.id.chose_char_list);
        choseCharView = (TextView) findViewById(R.id.chose_char);
        charListView.setTextView(choseCharView);

        // 初始化mAdapter,并绑定到列表上
        adapter = new ContactAdapter(this, contacts);
        contactsListView.setAdapter(adapter);
        adapter.setInvitesListener(this);
        // Touching a letter scrolls the list to that letter's first row; a position of -1 means no
        // section for that letter, and the list stays where it is.
        charListView.setOnTouchingLetterChangedListener(new ScrollAlphalChangeView.TouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used as the section key.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactsListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Called from onInvites with the contact's list position, number and name; sends the invite
     * through executeCmd, and the reply callback refreshes that adapter row only when the server
     * answers with code 12001.
     */
    public void invites(final int position, final String mobile, String inviteeName) {
        this.token = SessionManager.getInstance().getCurrentUser().getToken();
        // A room id and community id passed in the intent take priority, and the current house's
        // are used only when none was given. The token is always re-read from the session.
        if(roomId == null){
            this.roomId = SessionManager.getInstance().getCurrentHouse().getRoom_id();
        }
        if(communityId == null){
            this.communityId = SessionManager.getInstance().getCurrentHouse().getCommunity_id();
        }
        executeCmd(ResidentApi.setInvites(roomId, token, communityId, inviteeName, mobile), new ResponseCallback<BaseResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error only a message is shown; the row keeps its state.
                showMessage(R.string.txt_network_error);
            }

            @Override
            public void onResponse(BaseResult response) {
                // Whatever code the server returns, its message is shown as a toast.
                ToastUtil.show(ContactsActivity.this, response.getMsg());
                if(12001 == response.getCode()){
                    adapter.refreshData(position,3);
                }
            }
        });
    }

    /**
     * Any extra that is absent reads as null: a null treatedList is passed on to the loader as it
     * is, and null room or community ids make invites fall back to the current house. The token
     * read here is replaced on every invite.
     */
    private void readIntent(){
        Intent intent = getIntent();
        this.treatedList = (List<InviteModel>) intent.getSerializableExtra("HOUSETREATEDLIST");
        this.token = intent.getStringExtra("TOKEN");
        this.roomId = intent.getStringExtra("ROOMID");
        this.communityId = intent.getStringExtra("COMMUNITYID");
    }

    private void loadContacts() {
        // The loading dialog locked here is released either below, when the count is zero, or in
        // the runnable posted by onUpdateEnd.
        getCommonDialogManager().lockLoadData_Block(getString(R.string.txt_contact_loading));
        // The loader is obtained with the application context, not with this activity.
        contactLoader = ContactManager.getMe(MyApplication.getInstance());
        // The callback is set before loading starts, so onUpdateEnd can reach this activity once
        // the load ends.
        contactLoader.setGetSortContactListCallback(this);
        // 填充数据
        int count = contactLoader.getContactFromProvider(treatedList);
        // With zero contacts, or while the permission is asked for, the loading dialog is released
        // here; otherwise it stays locked until onUpdateEnd releases it.
        if (count == 0) {
            getCommonDialogManager().unLockLoadData_Block();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contants, menu);
        MenuItem searchItem = menu.findItem(R.id.searchView);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // search_src_text is the text field inside the support SearchView; its color is set here
        // because the SearchView has no direct setter for it.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        textView.setTextColor(getResources().getColor(
                R.color.common_text_small_black_color));
        // With this activity as listener, every change of the text runs filterContacts.
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onUpdateEnd(List<ContactModel> listContacts) {
        this.contacts = listContacts;
        handler.post(new Runnable() {
            @Override
            public void run() {
                getCommonDialogManager().unLockLoadData_Block();
                adapter.updateListView(contacts);
            }
        });
        // 注册监听器; each load ends here, so an earlier registration is dropped first
        activity.getContentResolver().unregisterContentObserver(contactsObserver);
        // Passing true also reports changes to rows below the contacts URI, so any contact edit
        // triggers a reload.
        activity.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    /**
     * contacts provider change tellthe view model data may change.please flesh
     */
    private final ContentObserver contactsObserver = new ContentObserver(new Handler()) {
        // Each reported change reruns the whole load, locking the loading dialog again until
        // onUpdateEnd.
        @Override
        public void onChange(boolean selfChange) {
            // The observer's Handler calls this on the main thread, where the loading dialog is built.
            loadContacts();
        }
    };

    /**
     * 处理search Action事件
     *
     * @param query
     * @return
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterContacts(newText);
        return false;
    }

    /**
     * Each contact is added at most once: the continue statements stop checking after the first
     * kind of match. With a blank filter the loader's whole list is shown. Example: the filter
     * "138" keeps every contact whose number contains 138, with match type 9, before the name is
     * looked at.
     */
    private void filterContacts(String filterStr) {
        if (null != contactLoader) {
            // This local list shadows the field, so filtering always starts from the loader's full
            // list and never from an earlier filtered result.
            List<ContactModel> contacts = contactLoader.getContactsList();
            // A null list means no load has finished yet; the adapter keeps what it shows.
            if(contacts == null)
                return;
            List<ContactModel> filterDateList = new ArrayList<ContactModel>();
            filterStr = filterStr.trim();
            int keyLen = filterStr.length();
            if (StringUtils.isEmpty(filterStr)) {
                filterDateList = contacts;
            } else {
                filterDateList.clear();
                // 进行匹配
                for (ContactModel cm : contacts) {
                    // The number check uses the filter with blanks removed, while the name checks
                    // use the trimmed filter as typed.
                    if (!StringUtils.isEmpty(cm.getNumber())
                            && cm.getNumber().contains(StringUtils.replaceBlank(filterStr))) {
                        // 9: 号码匹配
                        cm.matchType = 9;
                        filterDateList.add(cm);
                        continue;
                    }
                    // Contacts without a name can match only by number.
                    if (StringUtils.isEmpty(cm.getContactName())) {
                        continue;
                    }
                    // 先判断姓名，如果不存在，就判断其他的
                    if (null != cm.getContactName()) {
                        // Example: a name of three characters containing the filter as its last
                        // two characters gives index 1, matchLength 2 and match type 3.
                        int index = cm.getContactName().indexOf(filterStr);
                        if (-1 != index) {
                            cm.matchIndex = index;
                            cm.matchKey = filterStr;
                            cm.matchLength = keyLen;
                            // 3: 姓名匹配
                            cm.matchType = 3;
                            filterDateList.add(cm);
                            continue;
                        }
                    }
                    // 进行匹配。0: 拼音模式
                    if (0 != fuzzyMatchByName(cm, filterStr, 0)) {
                        filterDateList.add(cm);
                    }
                }
            }
            // Only the adapter receives the filtered list; the contacts field keeps the full list.
            adapter.updateListView(filterDateList);
        }
    }

    /**
     * 1.按照一定的搜索规则从cachedContacts中筛选出含有指定关键字的联系人集合，并统计出相应的关键字索引，以便于绘制时的高亮显示
     *
     * @param contact
     * @param key
     * @param searchMode
     * @return
     */
    public static int fuzzyMatchByName(ContactModel contact, String key, int searchMode) {
        int index = 0;
        if (StringUtils.isEmpty(contact.getContactName()) || StringUtils.isEmpty(key)) {
            return index;
        }
        // 匹配姓和姓名
        index = matchLastName(contact, key, searchMode);
        return index;
    }

    /**
     * Tries two ways in turn: the key as a plain substring of the contact's pinyin string (mode 0)
     * or number string (other modes), and failing that a syllable-by-syllable match starting at
     * each place where the key's first character occurs. Match details are written onto the
     * contact only when a match is found.
     */
    private static int matchLastName(ContactModel contact, String key, int searchMode) {
        int index = 0;
        String dest = null;
        // 0: 拼音模式，否则为数字模式
        if (0 == searchMode) {
            dest = contact.getLastNamePy();
        } else {
            dest = contact.getLastNameToNumber();
        }
        if (StringUtils.isEmpty(dest)) {
            return index;
        }

        int matchIndex = 0; // 匹配的索引
        int matchLen = 0; // 汉字的匹配
        int keyLen = key.length();
        int destLen = dest.length();
        // Example: if dest were "wangwu" and the key "wang", srcIdx is 0 and keyLen 4 is shorter
        // than destLen 6, so the result is 1; the key "wangwu" would give 2.
        int srcIdx = dest.indexOf(key);
        if (-1 != srcIdx) {
            /** 1.原名直接匹配,成功 */
            contact.matchIndex = srcIdx;
            contact.matchKey = key;
            contact.matchLength = keyLen;
            // 2: 全匹配, 1: 部分匹配
            if (keyLen == destLen) {
                index = 2;
            } else {
                index = 1;
            }
            contact.matchType = index;
            return index; // 最高优先级，当匹配上时就不在进行其他的匹配
        } else {
            /** 2.简名匹配，成功 */
            char key1st = key.charAt(0);
            String patternStr = Character.toString(key1st);
            // Special characters are quoted, so regex metacharacters such as . * ^ ] or \ are
            // taken literally.
            if (StringUtils.isSpecialChar(key1st)) {
                patternStr = Pattern.quote(Character.toString(key1st));
            }
            String searchText = dest;
            // A Chinese first character is looked for in the contact name, any other first
            // character in dest; the position found is passed to pyEntityMatch as the starting
            // node index.
            if(StringUtils.isChineseChar(key1st)){
                searchText = contact.getContactName();
            }
            Matcher mch = Pattern.compile(patternStr).matcher(searchText);
            // Each occurrence of the first character is tried in order, and the first one that
            // yields a positive length is kept.
            while (mch.find()) {
                matchIndex = mch.start(); // 得到已匹配的索引
                matchLen = pyEntityMatch(contact, key, matchIndex, searchMode);
                if (matchLen > 0) {
                    // 向后继续匹配，只要有一次匹配到，就返回
                    break;
                }
            }
            if (matchLen > 0) {
                contact.matchIndex = matchIndex;
                contact.matchLength = matchLen;
                contact.matchKey = key;
                // The type is 2 when matchLen equals dest's length, otherwise 1.
                if (matchLen == destLen) {
                    index = 2;
                } else {
                    index = 1;
                }
                contact.matchType = index;
            }
            // Returns 0 when no occurrence produced a match.
            return index; // 简拼匹配，不匹配其他，直接退出
        }
    }


    /**
     * 拼音匹配
     * @param contact
     * @param key
     * @param startIdx
     * @param searchMode
     * @return
     */
    public static int pyEntityMatch(ContactModel contact, String key, int startIdx,
                                    int searchMode){
        int matchTotalLen = 0;
        ConverChineseCharToEn.PyEntity[] pyNodes = contact.pyEntities; // 拼音节点
        int pyLen = pyNodes.length;
        int keyLen = key.length();
        int mLen = keyLen;
        // A start position past the last node can match nothing.
        if(startIdx >= pyLen){
            return 0;
        }else{
            int nodeIdx = startIdx; // 节点下标
            int keyIdx = 0;// 已匹配key的长度,同时，用于当作是key的下标
            for (; nodeIdx < pyLen && keyIdx < mLen; nodeIdx++) {
                ConverChineseCharToEn.PyEntity node = pyNodes[nodeIdx];
                // Null nodes and nodes with an empty syllable are passed over without using any
                // key character.
                if (null == node){
                    continue;
                }
                String nodePy = null;
                if (0 == searchMode) {
                    nodePy = node.py;
                }else{
                    nodePy = node.pyNumber;
                }
                if(StringUtils.isEmpty(nodePy)){
                    continue;
                }
                /** 1.特殊字符匹配 */
                if (StringUtils.isSpecialChar(node.ch)
                        && !StringUtils.isSpecialChar(key.charAt(keyIdx))) {
                    node.hitWhole = false;
                    node.wholeUsed = false;
                    node.hitShort = false;
                } else
                /** 2.汉字匹配 */
                if (StringUtils.isChineseChar(key.charAt(keyIdx))) {
                    // 只有当前字符和汉字匹配时才算匹配
                    if (node.ch == key.charAt(keyIdx)) {
                        node.hitWhole = true;
                        node.wholeUsed = true;
                        keyIdx++;
                    }else{
                        node.hitWhole = false;
                        node.wholeUsed = false;
                        // 向前回溯，如果上次匹配为整字，回溯匹配
                        int idx = getLastWholeIndex(contact, startIdx, nodeIdx);
                        if (-1 == idx) {
                            break;
                        } else {
                            nodeIdx = idx;
                            keyIdx = resetKeyIndex(pyNodes[idx], searchMode);
                            continue;
                        }
                    }
                } else
                /** 3.拼音匹配 */
                {
                    // 当前拼音存在,判断是否为全拼匹配，不管匹配与否都移动key的下标
                    // 适用于：上王在西安，搜索 sha
                    if(key.startsWith(nodePy, keyIdx)){
                        node.hitWhole = true;
                        node.wholeUsed = false;//此处为全拼。
                    }else{
                        node.hitWhole = false;
                        node.wholeUsed = false;
                    }

                    // The syllable's initial matches the current key character, so that character
                    // is consumed and its key position is stored in hitIndex for resetKeyIndex.
                    if (nodePy.charAt(0) == key.charAt(keyIdx)) {
                        node.hitIndex = keyIdx;
                        node.hitShort = true;
                        keyIdx++; // 匹配一个字符的次数
                        // 判断是否为最后一个，如果不为最后一个，则继续记录
                        if (nodeIdx + 1 == pyLen) {
                            // 判断是否可以完全匹配，如果不能则，直接匹配下一个节点的所有元素，判断长度
                            // 比如：黄岗。此时，gang可以直接匹配。针对查询huan
                            if (nodePy.startsWith(key.substring(keyIdx - 1))) {
                                // 操作key的指针扫描到最后，即，后面是否已经用来处理后续的匹配
                                keyIdx = mLen;
                            } else {
                                // If the remaining key does not fit the last syllable, the walk
                                // backs up starting from the node before this one.
                                int idx = -1;
                                // 向前一个进行回溯
                                idx = getLastWholeIndex(contact, startIdx,
                                        nodeIdx - 1);
                                if (-1 == idx) {
                                    break;
                                } else {
                                    nodeIdx = idx;
                                    keyIdx = resetKeyIndex(pyNodes[idx],
                                            searchMode);
                                    continue;
                                }
                            }
                        }
                    } else {
                        // 判断是否为最后一个，如果是最后一个，且，同时向后回朔一直到匹配为整字停止
                        // 比如：wang王，且，搜索：wanj，此时，直接置匹配完成。wang的整字作为根
                        node.hitShort = false;
                        int idx = -1;
                        // 向前回溯迭代
                        idx = getLastWholeIndex(contact, startIdx, nodeIdx);
                        if (-1 == idx) {
                            break;
                        } else {
                            nodeIdx = idx;
                            keyIdx = resetKeyIndex(pyNodes[idx], searchMode);
                            continue;
                        }
                    }
                }
            }
            // After the loop nodeIdx is one past the last node used, so the difference is the
            // count of nodes covered.
            if (keyIdx >= mLen) {
                // 匹配
                matchTotalLen = nodeIdx - startIdx;
            } else {
                // 由于，最后可能匹配到下一个为简拼，导致直接为后续的元素，其中，导致chuanf
                // 可以进行再次进行匹配.主要集中在字符
                int idx = nodeIdx-1;
                while(idx >= startIdx){
                    if(!pyNodes[idx].hitWhole){
                        String nodePy = null;
                        if (0 == searchMode) {
                            nodePy = pyNodes[idx].py;
                        }else{
                            nodePy = pyNodes[idx].pyNumber;
                        }
                        if(pyNodes[idx].hitShort && nodePy.startsWith(key.substring(pyNodes[idx].hitIndex))){
                            matchTotalLen = idx-startIdx+1;
                            break;
                        }
                        idx--;
                    }else{
                        break;
                    }
                }
            }
        }
        return matchTotalLen;
    }

    /**
     * 获得上次匹配为整字串的节点
     *
     * @param startIdx
     * @return
     */
    public static int getLastWholeIndex(ContactModel contact, int startIdx, int nodeIdx) {
        int index = -1;
        if(nodeIdx < startIdx){
            return index;
        }
        ConverChineseCharToEn.PyEntity[] pyNodes = contact.pyEntities;
        int idx = nodeIdx;
        for (; idx >= startIdx; idx--) {
            if (pyNodes[idx].hitWhole && !pyNodes[idx].wholeUsed) {
                // 最后一个为整字，可作为回溯左边，向前判断上一个为整字串的节点
                index = idx;
                pyNodes[idx].wholeUsed = true;
                break;
            }
        }
        return index;
    }

    /**
     * Gives the key position just after a node's full syllable: with hitIndex 0 and the syllable
     * wang this is 4. Mode 0 uses the pinyin, other modes the number form.
     */
    public static int resetKeyIndex(ConverChineseCharToEn.PyEntity pyEntity, int searchMode) {
        int syllableLen = 0;
        if (0 == searchMode) {
            syllableLen = pyEntity.py.length();
        } else {
            syllableLen = pyEntity.pyNumber.length();
        }
        return pyEntity.hitIndex + syllableLen;
    }

    @Override
    public void onInvites(ContactModel contactModel) {
        this.hasInvited = true;
        invites(contactModel.getPosition(),contactModel.getNumber() , contactModel.getContactName());
        onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_CONTACT_CLICK_INNER");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so leaving always goes through finishWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        // Without an invite no result is set, so the calling screen gets the default
        // RESULT_CANCELED.
        if (hasInvited) {
            setResult(RESULT_OK);
        }
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is obtained with the application context and may outlive this screen, so its
        // callback and the change observer are cleared here.
        contactLoader.setGetSortContactListCallback(null);
        getContentResolver().unregisterContentObserver(contactsObserver);
    }
}
