/*
 * Builds the user's profile tab. It has a form whose values are read from and written to key-value
 * storage through SharedHelper, and two volunteer flows that swap panels within one inflated
 * layout and show web pages in a single WebView. onCreateView binds views and wires listeners in a
 * fixed order, then queues a network fetch of training resources whose callback later fills the
 * training list. Navigation lives entirely in shared mutable state: panel visibility, the action
 * bar title, and the single click listener on each of the back, agree and disagree buttons. Each
 * screen replaces those listeners, so the screen shown last decides what the buttons do. The
 * hosting MainActivity is told when to hide or show its tab host and keyboard listener.
 */
package cn.com.telnolor.mayday.user;

import Model.DefaultResponse;
import Model.HeartAssociationBean;
import Model.TrainingResource;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.telnolor.mayday.MainActivity;
import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.adapter.HeartAssociationListAdapter;
import cn.com.telnolor.mayday.util.ActivityUtil;
import cn.com.telnolor.mayday.util.AppController;
import cn.com.telnolor.mayday.util.RegexValidation;
import cn.com.telnolor.mayday.util.SharedHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds every panel of the profile screen at once and switches between them with setVisibility, so
 * the view fields stay bound for as long as the fragment's view exists.
 */
public class UserMessageFragment extends Fragment {
    /**
     * Root of the inflated layout; every panel and button field is found beneath it.
     */
    private View mainView;
    private EditText nameView;
    private RadioGroup genderView;
    private RadioButton radioButtonMenView;
    private RadioButton radioButtonWomenView;
    private EditText telView;
    private EditText birthDateView;
    private EditText idCardNumView;
    private EditText userContactNameView;
    private EditText userContactTelView;
    private EditText userContactRelationView;

    private View userInfoContent;
    /**
     * One WebView serves the training agreement, sign-up, authorization and certification pages;
     * each path reloads it and installs its own client.
     */
    private WebView becomeVolunteerView;
    private TextView actionBarTitle;
    private ImageView actionBarBack;
    private ImageView actionBarRightBtn;
    private LinearLayout heartAssociationInfo;
    private TextView unAgreeBtn;
    private TextView agreeBtn;
    private TextView userText;
    private LinearLayout authenticationInfoView;
    private LinearLayout volunteerAuthenticationChooseView;
    private ImageView redCrossImg;
    private ImageView healthCareProviderImg;
    private ImageView trainEnlistBtn;
    private ImageView volunteerAuthenticationBtn;
    private ListView heartAssociationList;

    /**
     * Backs the training list; rebuilt from scratch each time the training resources arrive, and
     * never holding more than two entries.
     */
    private HeartAssociationListAdapter mAdapter = null;// 适配器
    private LinkedList<HeartAssociationBean> mData = null;// 数据源

    private ActivityUtil activityUtil;
    private Context mContext;
    private SharedHelper sharedHelper;
    /**
     * Host activity, reassigned from getActivity() in many handlers before use; every handler
     * casts the host to MainActivity.
     */
    private MainActivity activity;

    /**
     * Null until the training request succeeds with data; the list and the agreement dialog read
     * only indexes 0 and 1 from it.
     */
    private List<TrainingResource> trainingResponse;

    /**
     * Form values cached between reading the views and saving them; getViewData refreshes tel,
     * userContactTel and idCardNum before each validation, while saveView and fillView set the
     * rest.
     */
    private String idCardNum;
    private String name;
    private String gender;

    private String tel;
    private String userContactTel;
    private String birthDate;
    private String userContactRelation;

    private String userContactName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; every later findViewById goes through
        // mainView, so this must run first.
        mainView = inflater.inflate(R.layout.fragment_usermessage, container, false);
        sharedHelper = new SharedHelper(getActivity());
        activityUtil = new ActivityUtil(getActivity());
        mContext = getActivity();

        // Order matters here. setMainActionBar binds the action bar and heartAssociationInfo that
        // other handlers use, and bindInfoView must precede fillView, userDateView and
        // userContactRelationView, which write to or wire the form fields. trainingResource only
        // queues a request, so its callback runs after this method returns, when the views bound
        // in initToBeVolunteer also exist.
        setMainActionBar();
        trainingResource();
        bindInfoView();
        fillView();
        initToBeVolunteer();
        userDateView();
        userContactRelationView();

        return mainView;
    }

    /**
     * Called only from the training response callback once trainingResponse is non-null. Each row
     * gets city plus department as its title, a volunteer-count line and an image URL; three
     * resources from the server still give two rows, and one resource gives one row.
     */
    private void initHeartAssociationList() {
        heartAssociationList= (ListView) mainView.findViewById(R.id.heart_association_detail);

        mData = new LinkedList<HeartAssociationBean>();

        // The first two resources, or fewer when the server has fewer.
        for (int i = 0; i < trainingResponse.size() && i < 2; i++) {
            mData.add(new HeartAssociationBean(trainingResponse.get(i).getCity() + trainingResponse.get(i).getDepartment(),
                    "现已有志愿者人数" + trainingResponse.get(i).getNumber() + "人", trainingResponse.get(i).getImgUrl()));
        }

        mAdapter = new HeartAssociationListAdapter(mData, mContext);
        heartAssociationList.setAdapter(mAdapter);
        // listView中点击了某一项的事件处理
        heartAssociationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                showJumpEnlistConfirmDialog(position);
            }
        });

    }

    /**
     * Rebinds the back button so the next press leaves the training list for the profile form. It
     * turns the tab host on, resets the title, shows the save button, and hides the training and
     * agreement panels. The outer back handlers call this after stepping back one level, which
     * gives a two-step back path.
     */
    private void backHomePage() {
        // Stored in the shared field that the other handlers also read.
        activity = (MainActivity) getActivity();
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setTabHostOn();
                actionBarBack.setVisibility(View.GONE);
                actionBarTitle.setText("我的信息");
                actionBarRightBtn.setVisibility(View.VISIBLE);
                actionBarBack.setVisibility(View.GONE);
                heartAssociationInfo.setVisibility(View.GONE);
                if (authenticationInfoView != null) {
                    authenticationInfoView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * The most recently created agreement dialog, kept in a field so that clickAgreeBtn, called
     * from listeners, can dismiss it.
     */
    AlertDialog alert;
    private boolean ifChoose = true;

    // 参加培训权利和义务的弹出对画框
    private void showJumpEnlistConfirmDialog(int position) {
        View agreement_dialog = getActivity().getLayoutInflater().inflate(R.layout
                .agreement_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The dialog is created and stored in alert before the listeners are wired, because they
        // dismiss it through that field.
        alert = builder.setView(agreement_dialog).create();

        TextView content = (TextView) agreement_dialog.findViewById(R.id.dialog_content_center);
        final ImageView readEnlistBtn = (ImageView) agreement_dialog.findViewById(R.id.read_enlist_btn);
        final TextView contentRead = (TextView) agreement_dialog.findViewById(R.id.dialog_content_read);

        ImageView leftBtn = (ImageView) agreement_dialog.findViewById(R.id.dialog_btn_left);
        ImageView rightBtn = (ImageView) agreement_dialog.findViewById(R.id.dialog_btn_right);

        if (position == 0) {
            content.setText("《"+trainingResponse.get(0).getDepartment()+"》");
            contentRead.setText("我已阅读《"+trainingResponse.get(0).getDepartment()+"》协议");
        } else {
            content.setText("《"+trainingResponse.get(1).getDepartment()+"》");
            contentRead.setText("我已阅读《"+trainingResponse.get(1).getDepartment()+"》协议");
        }
        // On the full-screen agreement page both page buttons get fresh handlers, because they are
        // shared with the volunteer authentication flow, which may have left its own listeners on
        // them.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickUnAgreeBtn();
                // Agreeing from the page leads to the same sign-up page as the dialog's right
                // button.
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAgreeBtn(position);
                    }
                });
                heartAssociationInfo.setVisibility(View.GONE);
                activity = (MainActivity) getActivity();
                // The keyboard listener is turned off and the tab host hidden while the page
                // covers the screen; clickAgreeBtn and the disagree and back handlers turn the tab
                // host back on.
                activity.setKeyboardListenerOff();
                activity.setTabHostGone();

                alert.dismiss();
                actionBarBack.setVisibility(View.VISIBLE);
                if (position == 0) {
                    actionBarTitle.setText(trainingResponse.get(0).getCity() + trainingResponse.get(0).getDepartment() + "协议");
                } else {
                    actionBarTitle.setText(trainingResponse.get(1).getCity() + trainingResponse.get(1).getDepartment() + "协议");
                }

                authenticationInfoView.setVisibility(View.VISIBLE);
                // Back from the agreement page returns to the training list, then backHomePage
                // rebinds back so a second press reaches the profile form.
                actionBarBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setTabHostOn();
                        authenticationInfoView.setVisibility(View.GONE);
                        actionBarTitle.setText("培训报名");
                        actionBarBack.setVisibility(View.VISIBLE);
                        heartAssociationInfo.setVisibility(View.VISIBLE);
                        backHomePage();
                    }
                });
                // The shared WebView is shown and reloaded here, since another flow may have left
                // a different page in it.
                becomeVolunteerView.setVisibility(View.VISIBLE);
                becomeVolunteerView.removeAllViews();
                becomeVolunteerView.loadUrl("https://volunteer-portal.example/volunteers/authorization/123");
                // Replaces the client so that followed links load inside this WebView; returning
                // true tells the WebView the navigation was handled here.
                becomeVolunteerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        });
        // Toggles the tick image and ifChoose together; the right button reads ifChoose, not the
        // image.
        contentRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // When unticked, only a toast appears and the dialog stays open.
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
     * Only sets the disagree handler and shows nothing itself. That handler returns from an
     * agreement page to the training list and restores the two-step back path through
     * backHomePage.
     */
    private void clickUnAgreeBtn() {
        unAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity = (MainActivity) getActivity();
                activity.setTabHostOn();
                actionBarTitle.setText("培训报名");
                actionBarBack.setVisibility(View.VISIBLE);
                authenticationInfoView.setVisibility(View.GONE);
                heartAssociationInfo.setVisibility(View.VISIBLE);
                backHomePage();
            }
        });
    }

    // 志愿者报名 single click
    private void clickAgreeBtn(int position) {
        // Opens the training sign-up page for the row (0, or else resource 1). It closes the
        // dialog, restores the tab host, titles the bar with city plus department, and sets back
        // to return to the training list.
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
                actionBarBack.setVisibility(View.VISIBLE);
                authenticationInfoView.setVisibility(View.GONE);
                heartAssociationInfo.setVisibility(View.VISIBLE);
                backHomePage();
            }
        });
        becomeVolunteerView.setVisibility(View.VISIBLE);
        becomeVolunteerView.removeAllViews();
        becomeVolunteerView.loadUrl("https://volunteer-portal.example/volunteers/trainingSignUp/123,345");
        becomeVolunteerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    // 个人信息的action bar
    private void setMainActionBar() {

        // Binds the views that the action bar handlers and the later flows share; this runs first
        // in onCreateView, so these fields are set before any other wiring.
        heartAssociationInfo = (LinearLayout) mainView.findViewById(R.id.heart_association_info);

        userInfoContent = mainView.findViewById(R.id.user_info_content);
        actionBarBack = (ImageView) mainView.findViewById(R.id.action_bar_back);
        actionBarTitle = (TextView) mainView.findViewById(R.id.action_bar_title);
        actionBarRightBtn = (ImageView) mainView.findViewById(R.id.action_bar_right_btn_img);

        // A one-element array lets the anonymous click handler append to the message. It starts as
        // the prefix and is reset after every click, so the bare prefix means no check failed. For
        // example, a bad phone plus a bad ID number gives the prefix followed by those two field
        // labels.
        final String[] tostString = {"请输入正确的"};

        actionBarBack.setVisibility(View.GONE);
        actionBarTitle.setText("我的信息");

        actionBarRightBtn.setImageResource(R.mipmap.my_userinfo_save);
        // Replaces the button's layout params with wrap-content size and zero margins, so the
        // button sizes to the save image.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        actionBarRightBtn.setLayoutParams(lp);

        actionBarRightBtn.setVisibility(View.VISIBLE);
        actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes tel, userContactTel and idCardNum from the form; the checks below read
                // those fields, not the views.
                getViewData();
                if (!RegexValidation.isMobile(tel)) {
                    telView.setTextColor(Color.RED);
                    tostString[0] += " 电话号码";
                } else {
                    telView.setTextColor(Color.BLACK);
                }
                // The contact phone is optional: an empty field passes and stays black, and
                // anything else must be a mobile number.
                if (!RegexValidation.isMobile(userContactTel)
                        && !userContactTel.equals("")) {
                    userContactTelView.setTextColor(Color.RED);
                    tostString[0] += " 联系人电话";
                } else {
                    userContactTelView.setTextColor(Color.BLACK);
                }
                if (!RegexValidation.isIDCard(idCardNum)) {
                    idCardNumView.setTextColor(Color.RED);
                    tostString[0] += " 身份证号码";
                } else {
                    idCardNumView.setTextColor(Color.BLACK);
                }

                // The toast is shown only when at least one label was appended.
                if (!tostString[0].equals("请输入正确的")) {
                    activityUtil.showToast(tostString[0]);
                }

                // Re-runs the same three checks, so saving happens exactly when no label was
                // appended above.
                if (isValidatePassed()) {
                    telView.setTextColor(Color.BLACK);
                    idCardNumView.setTextColor(Color.BLACK);
                    userContactTelView.setTextColor(Color.BLACK);
                    saveView();
                    activityUtil.showToast("保存成功");
                }
                // Reset here so labels do not pile up across clicks.
                tostString[0] = "请输入正确的";
            }
        });
    }

    /**
     * True when the ID number and phone are valid and the contact phone is valid or empty;
     * getText().toString() gives a non-null string, so equals has a receiver.
     */
    private boolean isValidatePassed() {
        return RegexValidation.isIDCard(idCardNum) && RegexValidation.isMobile(tel) && (RegexValidation.isMobile(userContactTel) || userContactTel.equals(""));
    }

    /**
     * Sets the action bar for the volunteer authentication chooser: save is hidden and back is
     * shown. Back returns to the profile form with every authentication panel and the WebView
     * hidden.
     */
    private void setBecomeVolunteerViewActionBar() {
        actionBarRightBtn.setVisibility(View.GONE);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticationInfoView.setVisibility(View.GONE);
                becomeVolunteerView.setVisibility(View.GONE);
                userInfoContent.setVisibility(View.VISIBLE);
                volunteerAuthenticationChooseView.setVisibility(View.GONE);
                actionBarBack.setVisibility(View.GONE);
                actionBarTitle.setText("我的信息");
            }
        });
    }

    /**
     * Must run before fillView and the two field-wiring methods, all of which use these fields.
     */
    private void bindInfoView() {
        nameView = (EditText) mainView.findViewById(R.id.name_user);
        genderView = (RadioGroup) mainView.findViewById(R.id.gender_user);
        radioButtonMenView = (RadioButton) mainView.findViewById(R.id.btnMan);
        radioButtonWomenView = (RadioButton) mainView.findViewById(R.id.btnWoman);
        telView = (EditText) mainView.findViewById(R.id.tel_user);
        birthDateView = (EditText) mainView.findViewById(R.id.birthDate_user);
        idCardNumView = (EditText) mainView.findViewById(R.id.idCardNum_user);
        userContactNameView = (EditText) mainView.findViewById(R.id.name_Contact);
        userContactTelView = (EditText) mainView.findViewById(R.id.tel_contact);
        userContactRelationView = (EditText) mainView.findViewById(R.id.relation_contact);

    }

    /**
     * Makes the birth date field picker-only. TYPE_NULL keeps the soft keyboard from editing it,
     * and a click opens a date picker that starts at today's date.
     */
    private void userDateView() {
        birthDateView.setInputType(InputType.TYPE_NULL);
        birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Panel, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1; there is no zero
                        // padding, so picking 5 March 2020 writes 2020/3/5.
                        birthDateView.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }

    /**
     * Applies the same picker-only pattern to the contact relation field, using a radio-button
     * dialog instead of a date picker.
     */
    private void userContactRelationView() {
        userContactRelationView.setInputType(InputType.TYPE_NULL);
        userContactRelationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelationDialog();
            }
        });
    }

    private RadioGroup relationGroup;
    private android.app.AlertDialog.Builder relationBuilder;
    /**
     * A one-element array lets the anonymous listener record the checked radio id. Because it is a
     * field, the last choice survives into the next dialog. Each dialog inflates the same layout,
     * so that id finds the matching button again, and pressing OK without choosing repeats the
     * earlier answer.
     */
    private int finalRelation[] = new int[1];

    /**
     * Builds a new relation dialog on every click; the chosen label is copied into the field only
     * when the positive button is pressed.
     */
    private void showRelationDialog() {
        final View view = View.inflate(getActivity(), R.layout.fragment_usermessage_relation, null);
        relationGroup = (RadioGroup) view.findViewById(R.id.relation_group);
        relationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                finalRelation[0] = checkedId;
            }
        });
        relationBuilder = new android.app.AlertDialog.Builder(getActivity()).setTitle("请选择家属关系").setView(view)
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Looks up the checked button by the stored id and copies its label.
                            // Before any choice the id is 0 and no button matches, so the lookup
                            // returns null; the resulting NullPointerException is caught and the
                            // field keeps its text.
                            userContactRelationView.setText(((RadioButton) view.findViewById(finalRelation[0]))
                                    .getText().toString());
                        } catch (NullPointerException nullPointer) {
                            // no relation chosen yet
                        }
                    }
                });
        relationBuilder.show();

    }


    /**
     * Only these three values are refreshed because only they are validated; saveView reads the
     * others itself.
     */
    private void getViewData() {
        tel = telView.getText().toString();
        userContactTel = userContactTelView.getText().toString();
        idCardNum = idCardNumView.getText().toString();

    }

    /**
     * Writes every form value under its own key. It is called only after validation passes, so
     * tel, idCardNum and userContactTel hold the values checked after getViewData.
     */
    private void saveView() {
        //存储姓名
        name = nameView.getText().toString();
        sharedHelper.saveOneToMayday("userName", name);
        //存储性别
        RadioButton radioButton = (RadioButton) mainView.findViewById(genderView.getCheckedRadioButtonId());
        gender = radioButton.getText().toString();
        sharedHelper.saveOneToMayday("userGender", gender);

        sharedHelper.saveOneToMayday("phoneNo", tel);

        birthDate = birthDateView.getText().toString();
        sharedHelper.saveOneToMayday("userBirthDate", birthDate);

        sharedHelper.saveOneToMayday("userIdCardNum", idCardNum);

        //保存联系人
        userContactName = userContactNameView.getText().toString();
        sharedHelper.saveOneToMayday("userContactName", userContactName);

        sharedHelper.saveOneToMayday("userContactTel", userContactTel);

        userContactRelation = userContactRelationView.getText().toString();
        sharedHelper.saveOneToMayday("userContactRelation", userContactRelation);

    }

    /**
     * Inverse of saveView, using the same keys; a key that reads back null leaves its view as the
     * layout defines it.
     */
    private void fillView() {
        name = sharedHelper.readByKeyFromMayday("userName");
        if (name != null) {
            nameView.setText(name);
        }
        gender = sharedHelper.readByKeyFromMayday("userGender");
        if (gender != null) {
            // Only the stored label 男 checks the men button; any other non-null value checks the
            // women button.
            if (gender.equals("男")) {
                radioButtonWomenView.setChecked(false);
                radioButtonMenView.setChecked(true);
            } else {
                radioButtonWomenView.setChecked(true);
                radioButtonMenView.setChecked(false);
            }
        }
        tel = sharedHelper.readByKeyFromMayday("phoneNo");
        if (tel != null) {
            telView.setText(tel);
        }
        birthDate = sharedHelper.readByKeyFromMayday("userBirthDate");
        if (birthDate != null) {
            birthDateView.setText(birthDate);
        }
        idCardNum = sharedHelper.readByKeyFromMayday("userIdCardNum");
        if (idCardNum != null) {
            idCardNumView.setText(idCardNum);
        }
        userContactName = sharedHelper.readByKeyFromMayday("userContactName");
        if (userContactName != null) {
            userContactNameView.setText(userContactName);
        }
        userContactTel = sharedHelper.readByKeyFromMayday("userContactTel");
        if (userContactTel != null) {
            userContactTelView.setText(userContactTel);
        }
        userContactRelation = sharedHelper.readByKeyFromMayday("userContactRelation");
        if (userContactRelation != null) {
            userContactRelationView.setText(userContactRelation);
        }

    }

    // 所有志愿者认证初始化
    private void initToBeVolunteer() {

        // Binds the volunteer panels and the shared WebView, then wires the entry buttons.
        // Training sign-up shows the training list, authentication shows the chooser, and the two
        // chooser images open their agreement pages.
        unAgreeBtn = (TextView) mainView.findViewById(R.id.un_agree_btn);
        agreeBtn = (TextView) mainView.findViewById(R.id.agree_btn);
        userText = (TextView) mainView.findViewById(R.id.user_text);
        authenticationInfoView = (LinearLayout) mainView.findViewById(R.id.authentication_info_view);
        redCrossImg = (ImageView) mainView.findViewById(R.id.red_cross_img);
        healthCareProviderImg = (ImageView) mainView.findViewById(R.id.health_care_provider_img);
        trainEnlistBtn = (ImageView) mainView.findViewById(R.id.train_enlist_btn);
        volunteerAuthenticationBtn = (ImageView) mainView.findViewById(R.id.volunteer_authentication_btn);
        volunteerAuthenticationChooseView = (LinearLayout) mainView.findViewById(R.id.volunteer_authentication_choose);
        // Bound here, not when the training resources arrive: the authentication pages use it too.
        becomeVolunteerView = (WebView) mainView.findViewById(R.id
                .volunteer_authentication_view);
        // JavaScript is enabled for the loaded pages; each path later replaces this default client
        // with one that keeps links inside the WebView.
        becomeVolunteerView.setWebChromeClient(new WebChromeClient());
        becomeVolunteerView.setWebViewClient(new WebViewClient());
        becomeVolunteerView.getSettings().setJavaScriptEnabled(true);

        // The training entry only reveals heartAssociationInfo, which the response callback fills;
        // until the request succeeds the list has no rows.
        trainEnlistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarTitle.setText("培训报名");
                actionBarRightBtn.setVisibility(View.GONE);
                actionBarBack.setVisibility(View.VISIBLE);
                heartAssociationInfo.setVisibility(View.VISIBLE);
                // Back from the training list goes straight to the profile form and shows the save
                // button again.
                actionBarBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionBarRightBtn.setVisibility(View.VISIBLE);
                        heartAssociationInfo.setVisibility(View.GONE);
                        userInfoContent.setVisibility(View.VISIBLE);
                        actionBarBack.setVisibility(View.GONE);
                        actionBarTitle.setText("我的信息");
                    }
                });
            }
        });

        // Only reveals the chooser and sets its action bar; the chooser's back handler restores
        // the profile form.
        volunteerAuthenticationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volunteerAuthenticationChooseView.setVisibility(View.VISIBLE);
                actionBarTitle.setText("志愿者认证");
                setBecomeVolunteerViewActionBar();
            }
        });
        // Assigned before the listeners below, which read this field when clicked.
        activity = (MainActivity) getActivity();

        // Agreement page sequence: load the page and set its back handler, show the panel and hide
        // the tab host, then bind disagree and agree so the shared buttons act for the red cross
        // flow.
        redCrossImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setKeyboardListenerOff();
                showRedCrossAuthenticationView();
                actionBarTitle.setText("红十字会协议");
                userText.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.VISIBLE);
                activity.setTabHostGone();
                clickRedCrossUnAgreeBtn();
                clickRedCrossAgreeBtn();
            }
        });

        // Same sequence for the health care provider agreement; disagree is shared with the red
        // cross flow, while agree differs.
        healthCareProviderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setKeyboardListenerOff();
                healthCareProviderAuthenticationView();
                actionBarTitle.setText("医护人员协议");
                userText.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.VISIBLE);
                activity.setTabHostGone();
                clickRedCrossUnAgreeBtn();
                clickHealthCareProviderBtn();
            }
        });

    }

    /**
     * Hides the profile form, points back at the chooser, and loads the authorization page into
     * the shared WebView; the health care provider flow's back path also calls this.
     */
    private void showRedCrossAuthenticationView() {
        actionBarRightBtn.setVisibility(View.GONE);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userText.setVisibility(View.VISIBLE);
                actionBarBack.setVisibility(View.VISIBLE);
                actionBarRightBtn.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.GONE);
                volunteerAuthenticationChooseView.setVisibility(View.VISIBLE);
                actionBarTitle.setText("志愿者认证");
                activity.setKeyboardListenerOn();
                setBecomeVolunteerViewActionBar();
            }
        });
        userInfoContent.setVisibility(View.GONE);
        becomeVolunteerView.setVisibility(View.VISIBLE);
        becomeVolunteerView.removeAllViews();
        becomeVolunteerView.loadUrl("https://volunteer-portal.example/volunteers/authorization/123");
        becomeVolunteerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Same steps as showRedCrossAuthenticationView, except that its back handler leaves userText
     * as it is.
     */
    private void healthCareProviderAuthenticationView() {
        actionBarRightBtn.setVisibility(View.GONE);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionBarBack.setVisibility(View.VISIBLE);
                actionBarRightBtn.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.GONE);
                volunteerAuthenticationChooseView.setVisibility(View.VISIBLE);
                actionBarTitle.setText("志愿者认证");
                activity.setKeyboardListenerOn();
                setBecomeVolunteerViewActionBar();
            }
        });
        userInfoContent.setVisibility(View.GONE);
        becomeVolunteerView.setVisibility(View.VISIBLE);
        becomeVolunteerView.removeAllViews();
        becomeVolunteerView.loadUrl("https://volunteer-portal.example/volunteers/authorization/123");
        becomeVolunteerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Disagree on either authentication page returns to the chooser and turns the keyboard
     * listener back on.
     */
    private void clickRedCrossUnAgreeBtn() {
        unAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarBack.setVisibility(View.VISIBLE);
                actionBarRightBtn.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.GONE);
                volunteerAuthenticationChooseView.setVisibility(View.VISIBLE);
                actionBarTitle.setText("志愿者认证");
                activity.setKeyboardListenerOn();
                setBecomeVolunteerViewActionBar();
            }
        });
    }

    // 红十字协议的签名同意按键
    private void clickRedCrossAgreeBtn() {
        // Binds agree for the red cross page: it loads the certification page with the tab host
        // shown. It also rebinds back to reopen the red cross agreement page, which in turn
        // rebinds disagree and agree to this method.
        activity = (MainActivity) getActivity();
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setKeyboardListenerOn();
                activity.setTabHostOn();
                actionBarBack.setVisibility(View.VISIBLE);
                actionBarTitle.setText("资格认证");
                userText.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.VISIBLE);
                actionBarBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setKeyboardListenerOff();
                        showRedCrossAuthenticationView();
                        actionBarTitle.setText("红十字会协议");
                        userText.setVisibility(View.GONE);
                        authenticationInfoView.setVisibility(View.VISIBLE);
                        activity.setTabHostGone();
                        clickRedCrossUnAgreeBtn();
                        clickRedCrossAgreeBtn();
                    }
                });
                becomeVolunteerView.setVisibility(View.VISIBLE);
                becomeVolunteerView.removeAllViews();
                becomeVolunteerView.loadUrl("https://volunteer-portal.example/volunteers/createAuditCertification/123,123");
                becomeVolunteerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }

        });
    }

    // 医护人员协议签名同意按键
    private void clickHealthCareProviderBtn() {
        // Health care counterpart of clickRedCrossAgreeBtn; its back path reopens the agreement
        // through showRedCrossAuthenticationView, then retitles the bar and rebinds agree to this
        // method.
        activity = (MainActivity) getActivity();
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setKeyboardListenerOn();
                activity.setTabHostOn();
                actionBarBack.setVisibility(View.VISIBLE);
                actionBarTitle.setText("资格认证");
                userText.setVisibility(View.GONE);
                authenticationInfoView.setVisibility(View.VISIBLE);
                actionBarBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setKeyboardListenerOff();
                        showRedCrossAuthenticationView();
                        actionBarTitle.setText("医护人员协议");
                        userText.setVisibility(View.GONE);
                        authenticationInfoView.setVisibility(View.VISIBLE);
                        activity.setTabHostGone();
                        clickRedCrossUnAgreeBtn();
                        clickHealthCareProviderBtn();
                    }
                });
                becomeVolunteerView.setVisibility(View.VISIBLE);
                becomeVolunteerView.removeAllViews();
                becomeVolunteerView.loadUrl("https://volunteer-portal.example/volunteers/createAuditCertification/123,123");
                becomeVolunteerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        });
    }

    // 此方法获取所有的培训资源
    private void trainingResource() {
        // Fetches the training resources once per view creation. Volley delivers the callbacks on
        // the main thread after onCreateView has returned, so every view is bound when
        // initHeartAssociationList runs.
        String url = "https://volunteer-api.example/volunteer/getTrainingType";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // The anonymous TypeReference subclass keeps the generic type, so Jackson
                    // builds a List of TrainingResource rather than plain maps.
                    DefaultResponse<List<TrainingResource>> defaultResponse = objectMapper
                            .readValue(response.toString(), new
                                    TypeReference<DefaultResponse<List<TrainingResource>>>() {
                                    });
                    trainingResponse = defaultResponse.getData();
                    // With no data the list is not built and trainingResponse stays null; the
                    // finally block still dismisses the progress dialog.
                    if (trainingResponse == null) {
                        return;
                    }
                    initHeartAssociationList();
                } catch (JsonMappingException e) {
                    // Parse failures are only printed, and the list stays unbuilt.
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
                // On a network or HTTP failure the progress dialog is closed and a retry toast
                // shown; nothing retries automatically.
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });
        // Adding request to request queue
        String get_training_type = "get_training_type";
        // Queued under a tag string through the app-wide request queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, get_training_type);
    }

}
