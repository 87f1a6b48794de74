/*
 * Base class for the cast dialogs. A subclass supplies a layout id and an initView hook; this
 * class inflates the layout without a title, sizes the window in onResume, and keeps a registry in
 * CastSessionManager of live dialogs keyed by simple class name. Each instance registers itself
 * once its view exists. On dismissal it either drops only its own entry or, when the user did not
 * act on it, dismisses every other registered dialog and clears the registry. The handAction flag,
 * set by key presses and the title back icon, decides between those two paths.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.cast.R;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.utils.TestXlog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseCastDialogFragment extends DialogFragment {


    public static final String sTag=BaseCastDialogFragment.class.getSimpleName();
    /**
     * Application context taken in onCreate; getBodyHeight reads the screen size through it.
     */
    public Context mContext;

    /**
     * Root of the inflated layout. setTitle searches it, so setTitle works only after onCreateView
     * has assigned it.
     */
    View mRootView;

    public abstract int getLayoutId();
    /**
     * 初始化界面
     */
    public abstract void initView(View view);

    /**
     * Set true on any key-down or a tap on the title back icon, and never reset here. onDismiss
     * reads it to tell a dialog the user closed from one closed another way.
     */
    public boolean handAction=false;



    public BaseCastDialogFragment() {
    }

    /**
     * Detaches through the activity's support fragment manager only when an activity is given and
     * this fragment is currently added; otherwise does nothing.
     */
    public void detach(FragmentActivity activity){
        if(activity!=null&&isAdded()){
            activity.getSupportFragmentManager().beginTransaction().detach(this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs after onAttach, so getActivity is non-null here; the application context outlives
        // this dialog.
        mContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When container is non-null, inflate attaches the layout to it and returns container
        // rather than the layout root. mRootView is assigned before initView so subclasses can
        // call setTitle from initView.
        mRootView = inflater.inflate(getLayoutId(), container);
        setCancelable(true);
        initView(mRootView);


        // Returning false leaves the key to default handling, so Back still cancels the dialog
        // because it is cancelable.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent){
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    handAction=true;
                    TestXlog.i(sTag,"onKey ACTION_DOWN");
                }


                return false;
            }
        });
        return mRootView;
    }

    private ImageView mTipIv;
    private TextView mTipTv;

    /**
     * Does nothing unless the layout contains layout_dialog_title, and then expects tip_iv and
     * tip_tv inside it. A drawableId of 0 or less hides the icon. Otherwise the icon sets
     * handAction before closing the dialog, so onDismiss only removes this dialog's entry.
     */
    public void setTitle(String title, int drawableId) {
        if (mRootView.findViewById(R.id.layout_dialog_title) != null) {
            mTipIv = mRootView.findViewById(R.id.tip_iv);
            mTipTv = mRootView.findViewById(R.id.tip_tv);
            mTipTv.setText(title);
            if (drawableId <= 0) {
                mTipIv.setVisibility(View.GONE);
            } else {
                mTipIv.setImageResource(drawableId);
                mTipIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        handAction=true;
                        dismissAllowingStateLoss();
                    }
                });

            }

        }


    }


    /**
     * Replaces the listener installed by setTitle, including its handAction flag and dismissal;
     * has no effect before setTitle has found the title views.
     */
    public void setTitleBackClickListener(View.OnClickListener listener) {
        if (mTipIv != null){
            mTipIv.setOnClickListener(listener);
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);




    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers after the view exists. A second instance of the same class overwrites the
        // first entry because the key is the simple class name.
        settleSelf(getClass().getSimpleName(),this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null)
            return;
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // 365/1.25f is 292, which is passed to DipUtil.dip2px with the application context.
        int width=DipUtil.dip2px(getActivity().getApplicationContext(),365/1.25f);
        layoutParams.width=width;

        int height = getBodyHeight();

        // Comes from getBodyHeight, for example 912 px on a 1920 px tall screen.
        layoutParams.height=height;
        TestXlog.i(sTag,String.format("size width is %d,height is %d",layoutParams.width,layoutParams.height));

        layoutParams.dimAmount = 0.5f;
        window.setBackgroundDrawableResource(R.color.transparent_color);
        window.setAttributes(layoutParams);
    }

    /**
     * 47.5% of the screen height, truncated by the int cast: a 1280 px screen gives 608.
     */
    public int getBodyHeight(){
        int[] sizes=getScreenWidthAndHeight(mContext);

        return (int) (sizes[1]*0.475f);
    }

    /**
     * @param context
     * @return （0：宽度，1：高度）
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        // Both sizes are in pixels of the window manager's default display.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        return new int[] {
                screenWidth, screenHeight
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        TestXlog.i(sTag,"onPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TestXlog.i(sTag,"onDestroy");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TestXlog.i(sTag,"onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TestXlog.i(sTag,"onDetach");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        String simpleName =this.getClass().getSimpleName();
        TestXlog.i(sTag,"onDismiss:"+simpleName);

        // Registry shared by all cast dialogs and filled by settleSelf.
        HashMap<String,SoftReference<DialogFragment>> fragmentHashMap=CastSessionManager.getInstance().getFragmentRef();

        // Cascade path: the user neither pressed a key nor tapped the back icon, and this is not a
        // CastLoadingDialog. For example, an alert shown over a DeviceDetailFragment and dismissed
        // in code leaves handAction false, so the DeviceDetailFragment is dismissed too.
        if (!handAction&&!TextUtils.equals(CastLoadingDialog.class.getSimpleName(),simpleName)){

            if (fragmentHashMap!=null&&fragmentHashMap.size()>0){
                TestXlog.i(sTag,"onDismiss: do something");
                Iterator iterator=  fragmentHashMap.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String,SoftReference<DialogFragment> > entry= (Map.Entry<String, SoftReference<DialogFragment>>) iterator.next();

                    String key=entry.getKey();
                    SoftReference<DialogFragment> fragmentSoftReference=entry.getValue();
                    if (fragmentSoftReference!=null&&fragmentSoftReference.get()!=null){
                        // Skips this dialog's own entry; entries whose referent has been collected
                        // were already skipped above.
                        if (!TextUtils.equals(key,simpleName)) {
                            try {
                                // DialogFragment.dismiss commits a transaction and can throw once
                                // the fragment manager has saved its state; the fallback then
                                // closes the raw Dialog if one exists.
                                fragmentSoftReference.get().dismiss();
                            } catch (Exception e) {
                                if (fragmentSoftReference.get().getDialog()!=null)
                                    fragmentSoftReference.get().getDialog().dismiss();
                            }
                        }
                    }
                }
            }
            // Clears every entry, this dialog's included.
            fragmentHashMap.clear();
        }else {
            // A user-driven close, or the loading dialog, only unregisters itself and leaves the
            // other dialogs open.
            fragmentHashMap .remove(simpleName);
        }
    }


    /**
     * The SoftReference means the registry alone does not keep the dialog in memory; put replaces
     * any earlier value under the same key.
     */
    public void settleSelf(String key, DialogFragment dialogFragment){

        CastSessionManager.getInstance().getFragmentRef().put(key, new SoftReference<DialogFragment>(dialogFragment));

    }
}
