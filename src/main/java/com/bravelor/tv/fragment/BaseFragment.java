/*
 * Provides the shared base for screens that are shown as fragments. It inflates each subclass's
 * layout, routes navigation through the host MainActivity's NavController, and manages one colour
 * focus border per fragment instance. That border is created lazily by initFocusBorder from
 * several lifecycle callbacks and from moveFocusTo, and whichever runs first builds it. It is
 * shown again in onViewCreated and when the fragment is un-hidden, and hidden in onDestroyView and
 * onDetach. Navigation failures and image-recycling failures are caught and printed rather than
 * thrown.
 */
package com.bravelor.tv.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import cn.xptt.tv.R;

import com.owen.focus.AbsFocusBorder;
import com.owen.focus.ColorFocusBorder;
import com.owen.focus.FocusBorder;
import com.bravelor.tv.MainActivity;
import com.bravelor.tv.common.toast.AppLogger;
import com.bravelor.tv.util.DensityUtil;

/**
 * Subclasses only supply getLayoutResId; all other behaviour here is inherited, and overriding a
 * lifecycle callback without calling super skips the border handling done in it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Recreated in each onViewCreated with empty text, so it is null until the first view exists
     * and must not be used earlier.
     */
    protected Toast toast;

    /**
     * The single border owned by this fragment. It stays null until initFocusBorder succeeds, and
     * it is never rebuilt while non-null.
     */
    protected FocusBorder focusBorder;

    private NavController getNavController() {

        // Only the two navigate methods call this, and both call it inside try blocks. A host that
        // is not a MainActivity, or a null activity after detach, therefore ends in a logged
        // exception instead of a crash.
        return ((MainActivity) getActivity()).getNavController();
    }

    public void navigateTo(int destId) {
        try {
            // Navigation errors, such as an unknown destination id, are logged and swallowed, so
            // the caller stays on the current screen.
            getNavController().navigate(destId);
        } catch (Exception ex) {
            AppLogger.logInfo("BaseFragment", "=======navigate ex="+ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void navigateWithArgs(int destId, Bundle args) {
        try {
            getNavController().navigate(destId, args);
        } catch (Exception ex) {
            AppLogger.logInfo("BaseFragment", "=======navigate 2 ex="+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 获取R.layout的布局id
     *
     * @return layout id
     */
    abstract int getLayoutResId();

    /**
     * Builds the border on demand if no lifecycle callback has done so yet. The same scale is
     * used for both directions. Errors are printed and ignored.
     */
    protected void moveFocusTo(View viewOnFocus, float scale, float roundRadius) {
        try {

            if (focusBorder==null) {
                initFocusBorder();
            }
            if (focusBorder!=null) {
                focusBorder.onFocus(viewOnFocus, FocusBorder.OptionsFactory.get(scale,scale,roundRadius));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Frees the bitmap behind an ImageView. The view is cleared before the bitmap is recycled so
     * that it never draws a recycled bitmap. A drawable that is not a BitmapDrawable makes the
     * cast throw; that exception is caught and printed, and the view is left untouched.
     */
    protected void recycleImage(ImageView imageView) {
        try {
            if (imageView!=null && imageView.getDrawable()!=null) {
                BitmapDrawable oldDrawable = (BitmapDrawable) imageView.getDrawable();
                imageView.setImageDrawable(null);
                if (oldDrawable!=null) {
                    Bitmap oldBitmap = oldDrawable.getBitmap();
                    if (oldBitmap!=null) {
                        oldBitmap.recycle();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void initFocusBorder() {
        try {
            // Guards against building a second border, because onAttach, onViewCreated,
            // onHiddenChanged and moveFocusTo all call this method.
            if(focusBorder == null) {
                FocusBorder.Builder options = new FocusBorder.Builder();
                // The 4 dp padding is converted to pixels here, while the border and shadow widths
                // are given in dp units and converted by the builder.
                int padding = DensityUtil.dpToPx(4f);
                ColorFocusBorder.Builder builder = options.asColor();
                builder.borderColorRes(R.color.white);
                builder.borderWidth(TypedValue.COMPLEX_UNIT_DIP, 3.2f);
                builder.shadowColorRes(R.color.white);
                builder.shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 22f);
                builder.padding((float) padding);
                builder.noShimmer();
                builder.noBreathing();
                // A zero duration and no shimmer or breathing make the border jump to the focused
                // view at once with no animation.
                builder.animDuration(0L);
                //animator
                builder.animMode(AbsFocusBorder.Mode.NOLL);
                // The border is bound to this fragment, so each fragment gets its own border
                // rather than sharing one across screens.
                focusBorder = builder.build(this);
                focusBorder.setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initFocusBorder();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The third argument is false because the fragment framework attaches the returned view to
        // the container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (focusBorder!=null) {
            // Hides the border without animation so it does not stay drawn over a layout that is
            // being torn down.
            focusBorder.setVisible(false,false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (focusBorder!=null) {
            focusBorder.setVisible(false,false);
        }
        // Besides hiding the border, this sets its view to GONE so that it takes no space once the
        // fragment leaves its activity.
        if(focusBorder != null) {
            focusBorder.setVisible(false, false);
            focusBorder.getView().setVisibility(View.GONE);
        }

        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.logInfo("BaseFragment", "=============onHiddenChanged  11===>hidden="+hidden);

        // Built here if needed, because a hidden or shown change can arrive before any other
        // callback has created the border.
        if (focusBorder==null) {
            initFocusBorder();
        }

        if(hidden) {
            focusBorder.setVisible(false);
        } else {
            focusBorder.setVisible(true);
        }

        if (focusBorder!=null) {
            // The border view's visibility follows the fragment: INVISIBLE while hidden, VISIBLE
            // when shown again.
            focusBorder.getView().setVisibility(hidden?View.INVISIBLE:View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFocusBorder();

        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // Centres the toast on screen instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Makes the border visible again after onDestroyView or a hide left it hidden, when the
        // fragment gets a new view.
        focusBorder.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
