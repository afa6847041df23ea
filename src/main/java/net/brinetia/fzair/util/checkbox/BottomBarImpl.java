/*
 * Builds a bottom bar of equal-width buttons from a MenuModel inside a parent view group, and
 * slides and fades it in or out. Callers fill the menu through getMenu() and then call populate(),
 * which rebuilds one MenuItemView per entry and shows the bar, or hides it when the menu is empty.
 * The show and hide animator sets are built on first use and reused. Each call first ends the
 * opposite set, so that set's end listener leaves the parent in a settled state.
 */
package net.brinetia.fzair.util.checkbox;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.brinetia.fzair.R;

@SuppressLint("NewApi")
public class BottomBarImpl implements BottomBar {

    public static final int DEFAULT_ITEM_COUNT = 4;

    private Context context;

    private ViewGroup parent;

    private LayoutInflater inflater;

    private LinearLayout bar;
    
    private int barHeight;

    private OnMenuItemClickListener listener;

    private MenuModel menu;

    /**
     * The bottom_view layout is inflated attached to parent before bottombar is looked up there,
     * so the lookup must follow the inflate; the bar height is read once in pixels and sets the
     * slide distance.
     */
    public BottomBarImpl(Context ctx, ViewGroup parent) {
        context = ctx;
        this.parent = parent;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bottom_view, this.parent);
        bar = (LinearLayout)this.parent.findViewById(R.id.bottombar);
        barHeight = context.getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height);
        menu = new MenuModel();
    }

    public void populate() {
        final int count = menu.size();
        if (count == 0) {
            //没有按钮的时候隐藏底栏
            hide(true);
        }
        else {
            show(true);
            bar.removeAllViews();
            // Each button gets an equal share of the screen width after both margin dimensions are
            // taken off; e.g. 1080 px minus 32 and 32 leaves 1016, and 1016 / 4 items gives 254
            // px, with integer division dropping any remainder.
            int w = (context.getResources().getDisplayMetrics().widthPixels
                -context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                -context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin))
                / count;
            for (int i = 0; i < count; i++) {
                final MenuEntry entry = menu.get(i);
                // A null entry gets no button but still takes part in the width division.
                if (entry != null) {
                    MenuItemView v = new MenuItemView(context);
                    v.setIcon(entry.getIconRes());
                    v.setTitle(entry.getTitleRes());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    v.setLayoutParams(params);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener field is read on each click rather than captured, so
                            // setListener works before or after populate; the value returned by
                            // onItemClick is not used.
                            if (BottomBarImpl.this.listener != null) {
                                BottomBarImpl.this.listener.onItemClick(entry);
                            }
                        }
                    });
                    bar.addView(v);
                }
            }
        }
    }

    @Override
    public int getBarHeight() {
        return barHeight;
    }
    
    @Override
    public MenuModel getMenu() {
        return menu;
    }

    @Override
    public void clear() {

    }

    @Override
    public void hide() {
        hide(false);
    }

    @Override
    public void show() {
        show(false);
    }

    /**
     * Both sets stay null until the first animated show or hide builds them.
     */
    private AnimatorSet showAnimator = null;
    private AnimatorSet hideAnimator = null;

    @SuppressLint("NewApi")
    @Override
    public void show(boolean animation) {
        // With an empty menu show does nothing, so an empty bar is never made visible this way.
        if (menu.size() > 0) {
            // Ending a running hide runs its end listener first, which sets the parent GONE and
            // resets translation and alpha before the show starts.
            if (hideAnimator != null && hideAnimator.isRunning()) {
                hideAnimator.end();
            }
            if (animation) {
                if (showAnimator == null) {
                    showAnimator = new AnimatorSet();
                    // The bar starts below its place by barHeight / 0.618, about 1.62 times its
                    // height: a 100 px bar slides up from 161.8 px over 450 ms while the parent
                    // fades in.
                    float distance = barHeight / 0.618f;
                    ObjectAnimator slide = ObjectAnimator.ofFloat(bar, "translationY", distance, 0f);
                    slide.setDuration(450);
                    ObjectAnimator fadein = ObjectAnimator.ofFloat(parent, "alpha", 0f, 1f);
                    fadein.setDuration(450);
                    showAnimator.play(slide).with(fadein);
                    showAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            parent.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            parent.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            
                        }
                    });
                }
                // A running show is not restarted, so repeated calls don't jump the bar back down.
                if (!showAnimator.isRunning()) {
                    showAnimator.start();
                }
            }
            else {
                parent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hide(boolean animation) {
        // Ending a running show lets its end listener mark the parent VISIBLE before the hide
        // takes over.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.end();
        }
        if (animation) {
            if (hideAnimator == null) {
                hideAnimator = new AnimatorSet();
                float distance = barHeight / 0.618f;
                // Hiding is quicker at 200 ms, sliding down the same distance while the parent
                // fades out.
                ObjectAnimator slide = ObjectAnimator.ofFloat(bar, "translationY", 0, distance);
                slide.setDuration(200);
                ObjectAnimator fadeout = ObjectAnimator.ofFloat(parent, "alpha", 1f, 0f);
                fadeout.setDuration(200);
                hideAnimator.play(slide).with(fadeout);
                hideAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After hiding, translation and alpha go back to rest values, so a later
                        // non-animated show displays the bar in place and fully opaque.
                        parent.setVisibility(View.GONE);
                        bar.setTranslationY(0);
                        parent.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        
                    }
                });
            }
            if (!hideAnimator.isRunning()) {
                hideAnimator.start();
            }
        }
        else {
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

}
