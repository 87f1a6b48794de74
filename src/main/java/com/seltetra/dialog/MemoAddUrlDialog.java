/*
 * Dialog that saves a page as a manual bookmark. It shows the URL read-only and prefills an
 * editable title with the site name. On confirm with a non-empty title, it stores the URL, title,
 * current time, icon bitmap and color through ManualSiteManager. Unless the manager returns -2, it
 * then posts the new Site on the default EventBus. In both cases it uploads the URL and title on a
 * background task. The left button only hides the keyboard, and the dialog is dismissed by the
 * shared check at the top of onClick.
 */
package com.seltetra.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetra.databases.ManualSiteManager;
import com.seltetra.entity.Site;
import com.seltetra.http.MyTask;
import com.seltetra.mytube.activity.event.EventSiteBean;
import com.seltetra.presenters.SitesPresenter;
import com.seltetra.util.KeyboardUtils;
import com.seltetra.util.ToastUtil;
import com.tubicast.R;

import de.greenrobot.event.EventBus;

public class MemoAddUrlDialog extends AbsLoadingDialog implements View.OnClickListener {
    private Context mContext;
    private String siteName;
    private String url;
    private Bitmap iconBitmap;
    private int color;
    private String title;

    private TextView mUrlTv;
    private EditText mTitleEt;
    private View mBtnLeft, mBtnRight;

    /**
     * Only stores the arguments; the views are looked up and filled in setUpViews.
     */
    public MemoAddUrlDialog(Context c, String url, String siteName, Bitmap iconBitmap, int iconColor) {
        super(c);
        mContext = c;
        this.url = url;
        this.siteName = siteName;
        this.iconBitmap = iconBitmap;
        this.color = iconColor;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();

        mUrlTv = findViewById(R.id.tv_1);
        mTitleEt = findViewById(R.id.tv_2);
        // The URL is shown only in a TextView. Only the title in mTitleEt can be edited.
        mUrlTv.setText(url);
        mTitleEt.setText(siteName);

        mBtnLeft = findViewById(R.id.dialog_footer_left_icon);
        mBtnLeft.setOnClickListener(this);
        mBtnRight = findViewById(R.id.dialog_footer_right_icon);
        mBtnRight.setOnClickListener(this);

        // Tapping the title field opens the soft keyboard for that field explicitly.
        mTitleEt.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View view) {
                    KeyboardUtils.openKeyboard(mContext, mTitleEt);
                }
            }
        );
        CharSequence text = mTitleEt.getText();

        // Put cursor at the end
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            // Setting both selection ends to the length places the caret after the last character,
            // for example at 4 for a four-letter title.
            Selection.setSelection(spanText, text.length());
        }

        mTitleEt.setHighlightColor(mContext.getResources().getColor(R.color.website_settings_popup_text_link));
    }

    /**
     * Looks up msg_tv on every call, so it relies on the dialog's layout already being in place.
     */
    public void setMessage(String msg) {
        TextView tv = findViewById(R.id.msg_tv);
        tv.setText(msg);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_add_url;
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog, except confirming an empty title, which only raises a
        // toast so the title can still be typed.
        if (v.getId() != R.id.dialog_footer_right_icon || !TextUtils.isEmpty(mTitleEt.getText().toString().trim())) {
            this.dismiss();
        }

        switch (v.getId()) {
            case R.id.dialog_footer_right_icon:
                // The title is trimmed, so a title made only of spaces counts as empty and gets
                // the hint toast.
                title = mTitleEt.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast(R.string.hint_input_bookmark_title, true);
                } else {
                    siteName = title;
                    // An id of -2 from the manager is answered below with the already-added toast
                    // instead of the success toast and event.
                    long id = ManualSiteManager.getInstance().insert(this.url,this.siteName,System.currentTimeMillis(),iconBitmap, color);
                    if (TextUtils.isEmpty(this.siteName)) {
                        ToastUtil.showToast(R.string.cast_loading, true);
                    } else {
                        if(-2 == id) {
                            ToastUtil.showToast(R.string.bookmark_has_added, true);
                        } else {
                            ToastUtil.showToast(R.string.label_success_add_site, true);
                            // The new Site carries the trimmed title, the URL and the bitmap. It
                            // is flagged fromManual so receivers can tell it apart from fetched
                            // sites.
                            Site newSite = new Site(title, url,"",false,"");
                            newSite.fromManual = true;
                            newSite.setIconBitmap(iconBitmap);
                            EventBus.getDefault().post(new EventSiteBean(newSite));
                        }

                        // The upload runs off the calling thread. It runs for the -2 case as well,
                        // using the URL and the new title.
                        MyTask.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                SitesPresenter mPresenter = new SitesPresenter();
                                mPresenter.uploadSite(url,siteName);
                            }
                        }, true);
                    }
                }
                break;

            case R.id.dialog_footer_left_icon:
                // Cancel only hides the keyboard; dismiss already ran at the top of onClick.
                KeyboardUtils.closeKeyboard(mContext, mTitleEt);
                break;
        }
    }
}
