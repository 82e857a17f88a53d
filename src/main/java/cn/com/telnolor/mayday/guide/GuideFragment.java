/*
 * Shows a first-aid guide as an expandable tree of CPR and AED topics whose leaves open web pages,
 * plus a training sign-up flow fed by a server request. onCreateView starts the request, binds
 * views, builds the fixed tree, derives the page menu from it and wires both list views. The
 * sign-up views are set up only in initActionBar, once a response with non-null data arrives.
 * Screens change by toggling view visibility and by replacing the back button's click listener, so
 * each screen installs the handler that leads back one level. The parsed training list, the open
 * dialog and the agreement tick flag are fields shared by these handlers.
 */
package cn.com.telnolor.mayday.guide;

import Model.DefaultResponse;
import Model.HeartAssociationBean;
import Model.TrainingResource;
import Model.TreeElement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.telnolor.mayday.MainActivity;
import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.adapter.HeartAssociationListAdapter;
import cn.com.telnolor.mayday.adapter.TreeViewAdapter;
import cn.com.telnolor.mayday.util.ActivityUtil;
import cn.com.telnolor.mayday.util.AppController;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class GuideFragment extends Fragment {

    private LayoutInflater mInflater;
    private Context mContext;
    private ListView guideListView;
    private LinearLayout guideMenuViewPanel;
    private ListView guideMenuView;
    private WebView guideWebView;
    /**
     * Guide entries that carry a page address, listed in tree order; row positions in the menu
     * list index straight into it.
     */
    private LinkedList<TreeElement> menuData;
    /**
     * Rows currently shown by the tree list; expanding inserts into it and collapsing removes from
     * it, while elementsData keeps every entry.
     */
    private ArrayList<TreeElement> elements;
    private ArrayList<TreeElement> elementsData;//备份，在收缩节点时，和elements配合使用
    private LinearLayout heartAssociationInfo;
    private ListView heartAssociationList;
    private HeartAssociationListAdapter mAdapter = null;
    private LinkedList<HeartAssociationBean> mData = null;
    private TextView unAgreeBtn;
    private TextView agreeBtn;
    /**
     * The agreement dialog last built by showJumpEnlistConfirmDialog; clickAgreeBtn dismisses it,
     * so it must be set before that method runs.
     */
    AlertDialog alert;
    /**
     * Whether the "have read the agreement" box is ticked; it starts true and, being a field,
     * keeps its value from one dialog to the next.
     */
    private boolean ifChoose = true;
    /**
     * Assigned only when an agreement dialog is first opened, which is why backHomePage checks it
     * for null.
     */
    private LinearLayout authenticationInfoView;
    private WebView becomeVolunteerView;
    private TextView actionBarTitle;
    private ImageView actionBarBack;
    private ImageView actionBarBtnImg;
    private ImageButton actionTrainImg;
    private MainActivity activity;
    View mainView;
    private ActivityUtil activityUtil;
    /**
     * Null until the training request succeeds; every method that indexes it runs only after
     * initActionBar has been called with a non-null list.
     */
    private List<TrainingResource> trainingResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activityUtil = new ActivityUtil(getActivity());
        mInflater = inflater;
        mainView = inflater.inflate(R.layout.fragment_guide, container, false);
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // The request is queued before the views are bound, but Volley delivers its callbacks on
        // the main thread, so they cannot run until this method has returned with every view in
        // place.
        trainingResource();

        bindView();

        initWebView();
        // initData must run before initMenuData and setListView, which both read the lists it
        // fills.
        initData();
        initMenuData();
        setListView();
        setMenuView();

        return mainView;
    }

    private void bindView() {
        guideListView = (ListView) mainView.findViewById(R.id.guide_list_view);
        guideMenuViewPanel = (LinearLayout) mainView.findViewById(R.id.guide_menu_view_panel);
        guideMenuView = (ListView) mainView.findViewById(R.id.guide_menu_view);
        guideWebView = (WebView) mainView.findViewById(R.id.guide_web_view);
        // Bound here, not when the training resources arrive: the guide pages use the bar too.
        heartAssociationInfo = (LinearLayout) mainView.findViewById(R.id.heart_association_info);
        actionBarTitle = (TextView) mainView.findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) mainView.findViewById(R.id.action_bar_back);
        actionBarBtnImg = (ImageView) mainView.findViewById(R.id.action_bar_right_btn_img);
        actionTrainImg = (ImageButton) mainView.findViewById(R.id.action_train_image);
        actionBarTitle.setText("急救指南");
        actionBarBack.setVisibility(View.GONE);
        actionBarBtnImg.setImageResource(R.mipmap.action_bar_right_btn_img);
        actionBarBtnImg.setVisibility(View.GONE);
    }

    private void initActionBar() {
        // Binds the training sign-up views and wires the menu, training and list-row clicks;
        // called only from the response callback, so these buttons do nothing until the server
        // answers.
        heartAssociationList = (ListView) mainView.findViewById(R.id.heart_association_detail);
        unAgreeBtn = (TextView) mainView.findViewById(R.id.un_agree_btn);
        agreeBtn = (TextView) mainView.findViewById(R.id.agree_btn);
        becomeVolunteerView = (WebView) mainView.findViewById(R.id.volunteer_authentication_view);
        becomeVolunteerView.setWebChromeClient(new WebChromeClient());
        becomeVolunteerView.setWebViewClient(new WebViewClient());
        becomeVolunteerView.getSettings().setJavaScriptEnabled(true);

        mData = new LinkedList<>();
        // The first two resources, or fewer when the server has fewer.
        for (int i = 0; i < trainingResponse.size() && i < 2; i++) {
            // Each row pairs city and department as a heading with a line giving the volunteer
            // count, plus the resource's image address.
            mData.add(new HeartAssociationBean(trainingResponse.get(i).getCity() + trainingResponse.get(i).getDepartment(),
                    "现已有志愿者人数" + trainingResponse.get(i).getNumber() + "人",trainingResponse.get(i).getImgUrl()));
        }
        mAdapter = new HeartAssociationListAdapter(mData, mContext);
        heartAssociationList.setAdapter(mAdapter);

        actionBarBtnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the page menu when hidden and hides it when shown; the button is visible
                // only on a guide page, where jumpToGuidePage reveals it.
                guideMenuViewPanel.setVisibility(guideMenuViewPanel.getVisibility() == View.GONE ? View.VISIBLE: View.GONE);
            }
        });
        actionTrainImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the guide tree to the training list, then installs the back
                // handler that returns to the guide tree.
                actionBarTitle.setText("培训报名");
                guideListView.setVisibility(View.GONE);
                actionTrainImg.setVisibility(View.GONE);
                actionBarBack.setVisibility(View.VISIBLE);
                heartAssociationInfo.setVisibility(View.VISIBLE);
                backHomePage();
            }
        });
        heartAssociationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showJumpEnlistConfirmDialog(position);
            }
        });
    }

    private void backHomePage() {
        // Installs the back handler that resets everything to the guide tree: default title, tree
        // visible, web page, menu, training and agreement views hidden, and the guide web view
        // cleared to a blank page.
        activity = (MainActivity) getActivity();
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setTabHostOn();
                actionBarTitle.setText("急救指南");
                actionBarBack.setVisibility(View.GONE);
                actionBarBtnImg.setVisibility(View.GONE);
                guideListView.setVisibility(View.VISIBLE);
                guideWebView.setVisibility(View.GONE);
                guideMenuViewPanel.setVisibility(View.GONE);
                actionTrainImg.setVisibility(View.GONE);
                heartAssociationInfo.setVisibility(View.GONE);
                guideWebView.loadUrl("about:blank");
                if(authenticationInfoView != null) {
                    authenticationInfoView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showJumpEnlistConfirmDialog(int position) {
        View agreement_dialog = getActivity().getLayoutInflater().inflate(R.layout.agreement_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        alert = builder.setView(agreement_dialog).create();
        TextView content = (TextView)agreement_dialog.findViewById(R.id.dialog_content_center);
        ImageView readEnlistBtn = (ImageView)agreement_dialog.findViewById(R.id.read_enlist_btn);
        TextView contentRead = (TextView)agreement_dialog.findViewById(R.id.dialog_content_read);
        ImageView leftBtn = (ImageView)agreement_dialog.findViewById(R.id.dialog_btn_left);
        ImageView rightBtn = (ImageView)agreement_dialog.findViewById(R.id.dialog_btn_right);
        // Looked up here so that clickAgreeBtn and the back handler can show or hide it later.
        authenticationInfoView = (LinearLayout) mainView.findViewById(R.id.authentication_info_view);
        // The training list has at most two rows, so position 0 selects the first resource and any
        // other value the second.
        if (position == 0) {
            content.setText("《"+trainingResponse.get(0).getDepartment()+"》");
            contentRead.setText("我已阅读《"+trainingResponse.get(0).getDepartment()+"》协议");
        } else {
            content.setText("《"+trainingResponse.get(1).getDepartment()+"》");
            contentRead.setText("我已阅读《"+trainingResponse.get(1).getDepartment()+"》协议");
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only arms the disagree button's listener; the button acts when pressed on the
                // page opened below.
                clickUnAgreeBtn();

                // Installed anew on each click of the agreement title so that agreeing opens the
                // sign-up page for the row that opened this dialog.
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAgreeBtn(position);
                    }
                });

                heartAssociationInfo.setVisibility(View.GONE);
                activity = (MainActivity) getActivity();
                activity.setKeyboardListenerOff();
                // Hides MainActivity's tab host while the agreement page fills the screen; the
                // back and disagree handlers call setTabHostOn to restore it.
                activity.setTabHostGone();
                alert.dismiss();
                actionBarBack.setVisibility(View.VISIBLE);
                if (position == 0) {
                    actionBarTitle.setText(trainingResponse.get(0).getCity() + trainingResponse.get(0).getDepartment()+"协议");
                } else {
                    actionBarTitle.setText(trainingResponse.get(1).getCity() + trainingResponse.get(1).getDepartment()+"协议");
                }
                authenticationInfoView.setVisibility(View.VISIBLE);
                // Back from the agreement page leads to the training list, not the guide tree;
                // that list then gets its own back handler from backHomePage.
                actionBarBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       activity.setTabHostOn();
                        actionBarTitle.setText("培训报名");
                        guideListView.setVisibility(View.GONE);
                        actionTrainImg.setVisibility(View.GONE);
                        actionBarBack.setVisibility(View.VISIBLE);
                        heartAssociationInfo.setVisibility(View.VISIBLE);
                        backHomePage();
                    }
                });
                /*
                 * 导入html页面，即志愿者认证信息页面
                 */
                becomeVolunteerView.setVisibility(View.VISIBLE);
                becomeVolunteerView.removeAllViews();
                becomeVolunteerView.loadUrl("https://volunteer-test.example/volunteers/authorization/123");
                // Replaces the client from initActionBar so that links followed inside the page
                // open in the same view instead of leaving the app.
                becomeVolunteerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        });
        contentRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tick flag and its image together; a freshly built dialog shows the
                // layout's image, which may differ from a flag left false by an earlier dialog.
                if (ifChoose) {
                    readEnlistBtn.setImageResource(R.drawable.dis_choose);
                    ifChoose = false;
                } else {
                    readEnlistBtn.setImageResource(R.drawable.is_choose);
                    ifChoose = true;
                }
            }
        });
        readEnlistBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming proceeds to sign-up only while the box is ticked; otherwise a toast
                // asks the user to tick it and the dialog stays open.
                if (!ifChoose) {
                    Toast.makeText(mContext, "请点击“我已阅读协议！”", Toast.LENGTH_SHORT).show();
                } else {
                    clickAgreeBtn(position);
                }
            }
        });
        alert.show();
    }

    /**
     * Only sets the disagree button's listener, which restores the tab host and returns to the
     * training list with the back handler to the guide tree.
     */
    private void clickUnAgreeBtn() {
        unAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity = (MainActivity) getActivity();
                activity.setTabHostOn();
                actionBarTitle.setText("培训报名");
                guideListView.setVisibility(View.GONE);
                actionTrainImg.setVisibility(View.GONE);
                actionBarBack.setVisibility(View.VISIBLE);
                heartAssociationInfo.setVisibility(View.VISIBLE);
                backHomePage();
            }
        });
    }

    /**
     * Opens the sign-up page for the chosen resource; it relies on showJumpEnlistConfirmDialog
     * having set alert and authenticationInfoView. Back from here returns to the training list.
     */
    private void clickAgreeBtn(int position) {
        alert.dismiss();
        activity = (MainActivity) getActivity();
        activity.setTabHostOn();
        actionBarBack.setVisibility(View.VISIBLE);
        if (position == 0) {
            actionBarTitle.setText(trainingResponse.get(0).getCity() + trainingResponse.get(0).getDepartment());
        } else {
            actionBarTitle.setText(trainingResponse.get(1).getCity() + trainingResponse.get(1).getDepartment());
        }
        heartAssociationInfo.setVisibility(View.GONE);
        authenticationInfoView.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity = (MainActivity) getActivity();
                activity.setTabHostOn();
                actionBarTitle.setText("培训报名");
                guideListView.setVisibility(View.GONE);
                actionTrainImg.setVisibility(View.GONE);
                actionBarBack.setVisibility(View.VISIBLE);
                heartAssociationInfo.setVisibility(View.VISIBLE);
                backHomePage();
            }
        });
        /*
         * 导入html页面，即报名信息页面
         */
        becomeVolunteerView.setVisibility(View.VISIBLE);
        becomeVolunteerView.removeAllViews();
        becomeVolunteerView.loadUrl("https://volunteer-test.example/volunteers/trainingSignUp/123,345");
        becomeVolunteerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            } });
    }

    private void initWebView() {
        // Keeps link clicks inside the guide web view, and starts it on a blank page until a guide
        // entry is chosen.
        guideWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            }
        });
        guideWebView.loadUrl("about:blank");
    }

    /**
     * Builds the fixed guide tree in depth-first order, each parent directly before its children,
     * and shows every entry at first by copying all of them into elements.
     */
    private void initData() {
        elements = new ArrayList<>();
        elementsData = new ArrayList<>();

        TreeElement treeElement;
        TreeElement treeElement2_0;
        TreeElement treeElement2_1;
        // Parent links use getId() of the entry built just before, so children attach to the CPR
        // root and its "CPR使用" node; ids run 0 to 9 with no repeats.
        treeElement = new TreeElement("CPR",0,0,-1,true,true);
        treeElement2_0 = new TreeElement("CPR介绍",1,1,treeElement.getId(),false,false);
        treeElement2_0.setExtraMessage("http://guide.example/guide/CprIntroduction.html");
        treeElement2_1 = new TreeElement("CPR使用",1,2,treeElement.getId(),true,true);
        TreeElement treeElement3_0 = new TreeElement("胸外按压",2,3,treeElement2_1.getId(),false,false);
        treeElement3_0.setExtraMessage("http://guide.example/guide/ChestCompression.html");
        TreeElement treeElement3_1 = new TreeElement("人工呼吸",2,4,treeElement2_1.getId(),false,false);
        treeElement3_1.setExtraMessage("http://guide.example/guide/ArtificialRespiration.html");
        TreeElement treeElement2_3 = new TreeElement("CPR注意事项",1,5,treeElement.getId(),false,false);
        treeElement2_3.setExtraMessage("http://guide.example/guide/CprNote.html");
        elementsData.add(treeElement);
        elementsData.add(treeElement2_0);
        elementsData.add(treeElement2_1);
        elementsData.add(treeElement3_0);
        elementsData.add(treeElement3_1);
        elementsData.add(treeElement2_3);

        // The variables are reused for the AED branch; the earlier objects are already in
        // elementsData, so reassigning them loses nothing.
        treeElement = new TreeElement("AED",0,6,-1,true,true);
        treeElement2_0 = new TreeElement("AED介绍",1,7,treeElement.getId(),false,false);
        treeElement2_0.setExtraMessage("http://guide.example/guide/AedIntroduction.html");
        treeElement2_1 = new TreeElement("AED使用",1,8,treeElement.getId(),false,false);
        treeElement2_1.setExtraMessage("http://guide.example/guide/AedUse.html");
        TreeElement treeElement3_2 = new TreeElement("AED注意事项",1,9,treeElement.getId(),false,false);
        treeElement3_2.setExtraMessage("http://guide.example/guide/AedNote.html");
        elementsData.add(treeElement);
        elementsData.add(treeElement2_0);
        elementsData.add(treeElement2_1);
        elementsData.add(treeElement3_2);

        elements.addAll(elementsData);
    }

    /**
     * Keeps only entries with a non-null extra message; in initData only the leaf topics receive
     * one, so the menu lists pages and no group headings.
     */
    private void initMenuData() {
        menuData = new LinkedList<>();
        for (TreeElement guide : elementsData) {
            if (guide.getExtraMessage() != null) {
                menuData.add(guide);
            }
        }
    }
    private void setListView() {
        // The tree adapter receives both the visible and the full list; the click listener later
        // asks the adapter for those lists to expand or collapse rows.
        TreeViewAdapter treeViewAdapter = new TreeViewAdapter(elements, elementsData, mInflater);
        TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter);
        guideListView.setAdapter(treeViewAdapter);
        guideListView.setOnItemClickListener(treeViewItemClickListener);
    }

    private void setMenuView() {
        GuideAdapter guideMenuAdapter = new GuideAdapter(menuData, mContext);
        guideMenuView.setAdapter(guideMenuAdapter);
        guideMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu row position indexes menuData directly; an empty or missing address
                // leaves the screen unchanged.
                String urlString = menuData.get(position).getExtraMessage();
                String title = menuData.get(position).getContentText();
                if (urlString != null && urlString.length() > 0) {
                    jumpToGuidePage(urlString, title);
                }
            }
        });
    }

    /**
     * Swaps the tree for the web view with the page loaded, shows the menu button so another page
     * can be picked, and sets the back handler to return to the tree.
     */
    private void jumpToGuidePage(String urlString, String title) {
        actionBarTitle.setText(title);
        actionTrainImg.setVisibility(View.GONE);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBtnImg.setVisibility(View.VISIBLE);
        guideMenuViewPanel.setVisibility(View.GONE);
        guideListView.setVisibility(View.GONE);
        guideWebView.setVisibility(View.VISIBLE);
        guideWebView.loadUrl(urlString);
        backHomePage();
    }

    /**
     * Handles clicks on the tree rows: leaves open their page, entries with children expand or
     * collapse in place by editing the adapter's visible list.
     */
    public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
        private TreeViewAdapter treeViewAdapter;

        public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
            this.treeViewAdapter = treeViewAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TreeElement element = (TreeElement) treeViewAdapter.getItem(position);
            ArrayList<TreeElement> elements = treeViewAdapter.getElements();
            ArrayList<TreeElement> elementsData = treeViewAdapter.getElementsData();

            // A leaf never expands; it opens its page when it has an address and otherwise does
            // nothing.
            if (!element.isHasChildren()) {
                String urlString = element.getExtraMessage();
                String title = element.getContentText();
                if (urlString != null && urlString.length() > 0) {
                    jumpToGuidePage(urlString, title);
                }
                return;
            }
            if (element.isExpanded()) {// 需要收缩
                element.setExpanded(false);
                ArrayList<TreeElement> elementsToDel = new ArrayList<>();
                // Removes the following rows until one at the same or a shallower level. With
                // levels equal to nesting depth and all rows shown, collapsing "CPR使用" at position
                // 2 removes positions 3 and 4 and stops at "CPR注意事项" at position 5.
                for (int i = position + 1; i < elements.size(); ++i) {
                    if (element.getLevel() >= elements.get(i).getLevel()) {// 找到一个同级的节点，直接停止处理
                        break;
                    }
                    elementsToDel.add(elements.get(i));// 加入结点
                }
                elements.removeAll(elementsToDel);//删除所有子节点
                treeViewAdapter.notifyDataSetChanged();
            } else {// 需要展开
                element.setExpanded(true);
                // Only direct children are inserted, in their tree order, right after the clicked
                // row; e.g. expanding a collapsed CPR root puts its three children at positions 1
                // to 3.
                int currentPos = position;
                for (TreeElement e : elementsData) {
                    if (e.getParentId() == element.getId()) {
                        // Each child is inserted collapsed, since its own children are not being
                        // shown; a later click on "CPR使用" then expands it instead of trying to
                        // collapse rows that are absent.
                        e.setExpanded(false);
                        elements.add(++currentPos, e);
                    }
                }
                treeViewAdapter.notifyDataSetChanged();
            }
        }
    }

    private void trainingResource() {
        // Fetches the training resources; on success the parsed list goes into trainingResponse
        // and the sign-up views are wired, on failure the user gets a retry toast.
        String url = "https://api.example/volunteer/getTrainingType";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            // The response object is turned back into text and parsed by Jackson,
                            // with the TypeReference keeping the generic type so the data holds
                            // TrainingResource objects rather than plain maps.
                            DefaultResponse<List<TrainingResource>> defaultResponse = objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<List<TrainingResource>>>() {
                            });
                            trainingResponse = defaultResponse.getData();
                            // A response without data leaves the sign-up views unwired; the return
                            // still runs the finally block, so the progress dialog is dismissed.
                            if (trainingResponse == null) {
                                return;
                            }
                            initActionBar();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            activityUtil.dismissProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error no data is stored, so the sign-up views stay
                // unwired and the user is asked to retry.
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });
        String get_training_type = "get_training_type";

        // Queuing the request with its tag sends it; both the success and the error listener
        // dismiss the progress dialog.
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                get_training_type);
    }
}
