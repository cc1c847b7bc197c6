/*
 * Presents a bottom sheet holding a WheelView for choosing one string, with a confirm button that
 * reports the choice as a value, an index, or both. The public wrapper only forwards its settings
 * to one inner Dialog, which stores the items and the current selection and applies them in
 * show(). The wheel is created in onCreate, so on the first show() it exists only after
 * super.show(); items, initial selection and the slide-in are then applied in a post to the wheel.
 * Scrolling the wheel updates the stored selection, which the confirm button reads before
 * dismissing with the slide-out animation.
 */
package kr.tordania.android.quotesfix.dialogs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.DensityUtils;
import kr.tordania.android.quotesfix.views.WheelView;

/**
 * Bottom-sheet picker built around a WheelView. setItems must be called before show(), because
 * show reads the items list.
 */
public class WheelPickerDialog {

    /**
     * The context this picker was made with.
     */
    public Context context;


    /**
     * A single inner dialog is reused across shows, so items, selection and listeners persist
     * between them.
     */
    private WheelContentDialog dialog;

    public WheelPickerDialog(Context context) {
        this.context = context;
        dialog = new WheelContentDialog(context);
    }

    public void setTitle(String title) {
        dialog.setHeaderText(title);
    }

    public void setButtonText(String title) {
        dialog.setButtonText(title);
    }

    public void setValueListener(OnValueSelectedListener listener) {
        dialog.setValueListener(listener);
    }

    public void setIndexListener(OnIndexSelectedListener listener) {
        dialog.setIndexListener(listener);
    }

    /**
     * Must come before show(), since show() hands the stored list to the wheel.
     */
    public void setItems(List<String> items, String defaultValue) {
        dialog.setItems(items, defaultValue);
    }

    public void show() {
        dialog.show();
    }

    /**
     * The bottom view displayed by the BottomDialog.
     * It has a blur view to dim the background, a container for its content and a title view to display a title.
     */
   private static class WheelBottomLayout extends RelativeLayout {

        /**
         * Pixel distance the container is moved below its resting place when hidden; it is the
         * base plus the measured container plus what addContent adds.
         */
        private int height;

        private View blurView;
        private TextView titleView;
        private View containerView;
        private View buttonsContainer;
        private TextView positiveButton;
        private TextView negativeButton;
        private LinearLayout contentsContainer;

        public WheelBottomLayout(Context context, int height) {
            super(context);
            // height starts at 0, so this sets it to the passed base before inflateViews adds to
            // it.
            this.height += height;
            inflateViews();
        }

        private void inflateViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.view_bottom, this, true);
            titleView = (TextView) findViewById(R.id.view_bottom_title);
            blurView = findViewById(R.id.view_bottom_blur);
            containerView = findViewById(R.id.view_bottom_container);
            containerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height += containerView.getMeasuredHeight();
            buttonsContainer = findViewById(R.id.view_bottom_buttonsContainer);
            positiveButton = (TextView) findViewById(R.id.view_bottom_positiveButton);
            negativeButton = (TextView) findViewById(R.id.view_bottom_negativeButton);

            contentsContainer = (LinearLayout) findViewById(R.id.view_bottom_contents_container);
        }

        /**
         * Each call adds the whole container's measured height after the add. With the single
         * wheel added in onCreate, that equals the wheel's measured height plus any container
         * padding.
         */
        private void addContent(View view) {
            contentsContainer.addView(view);
            contentsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height += contentsContainer.getMeasuredHeight();
        }

        private void setBlurClickListener(View.OnClickListener listener) {
            blurView.setOnClickListener(listener);
        }

        /**
         * A listener is attached only when non-null. The label and button row appear only for
         * non-empty text; otherwise the button keeps its inflated state.
         */
        private void setPositiveButton(String text, View.OnClickListener listener) {
            if (listener != null) {
                positiveButton.setOnClickListener(listener);
            }

            if (!TextUtils.isEmpty(text)) {
                positiveButton.setText(text);
                showButtons();
                positiveButton.setVisibility(View.VISIBLE);
            }
        }

        private void showButtons() {
            if (buttonsContainer.getVisibility() != View.VISIBLE) {
                buttonsContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Moves the container in and fades the blur in
         */
        private void animateIn() {
            // Translation is height times one minus value; with a height of 500 px it is 500 at
            // value 0, 250 at 0.5 and 0 at 1.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    blurView.setAlpha(value);
                    containerView.setTranslationY(height - (value * height));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Starting from hidden and transparent makes every slide-in begin from the
                    // same state.
                    blurView.setAlpha(0f);
                    containerView.setTranslationY(height);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.start();
        }

        private interface WheelHideCallback {
            void onHidden();
        }

        /**
         * Moves the container out and fades the blur out
         */
        private void animateOut(final WheelHideCallback callback) {
            // Running from 1 to 0 slides the container down by height while the blur fades.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    blurView.setAlpha(value);
                    containerView.setTranslationY(height - (value * height));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    blurView.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The real dismissal is reached only through the end callback; a cancelled
                    // animation does not call it.
                    if (callback != null) {
                        callback.onHidden();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.start();
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }
    }


    private class WheelContentDialog extends Dialog {


        /**
         * The current choice: set by setItems, updated by the wheel while scrolling, and read when
         * confirming. The index starts at 0 and the value at null.
         */
        private String selectedValue;
        private int selectedIndex;

        private String header;
        private String buttonText;

        private WheelBottomLayout wheelLayout;


        public WheelContentDialog(Context context) {
            super(context, R.style.BottomDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The base slide distance is 135dp, converted to pixels with this dialog's context.
            wheelLayout = new WheelBottomLayout(getContext(), DensityUtils.dpToPx(getContext(), 135));
            // The wheel exists only after the first show has run onCreate; setItems stores the
            // list until show() passes it on.
            wheelView = new WheelView(getContext());

            wheelLayout.addContent(wheelView);

            setContentView(wheelLayout);
            // The blur disables itself on tap so repeated taps start no second dismissal; show()
            // enables it again.
            wheelLayout.setBlurClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setEnabled(false);
                    dismiss();
                }
            });

            // With the window animation cleared, only the layout's own slide and fade are visible.
            getWindow().getAttributes().windowAnimations = 0;
        }

        @Override
        public void dismiss() {
            wheelLayout.animateOut(new WheelBottomLayout.WheelHideCallback() {
                @Override
                public void onHidden() {
                    // The qualified super call reaches Dialog's dismiss, so the override does not
                    // loop.
                    WheelContentDialog.super.dismiss();
                }
            });
        }

        private List<String> items;
        /**
         * With a non-empty default, the first equal item sets the selection: for [A, B, C] and "B"
         * the index becomes 1 and the value "B". If no item matches, the earlier selection stays.
         * An empty or null default selects the first item, so the list must not be empty then.
         */
        private void setItems(List<String> items, String defaultValue) {
            this.items = items;
            if(!TextUtils.isEmpty(defaultValue)) {
                for(int i = 0; i < items.size(); i++) {
                    if(items.get(i).equals(defaultValue)) {
                        selectedIndex = i;
                        selectedValue = defaultValue;
                        break;
                    }
                }
            } else {
                selectedIndex = 0;
                selectedValue = items.get(0);
            }

        }

        private void setHeaderText(String message) {
            header = message;
        }

        private void setButtonText(String message) {
            buttonText = message;
        }

        private OnValueSelectedListener valueListener;
        private OnIndexSelectedListener indexListener;

        private void setValueListener(OnValueSelectedListener listener) {
            valueListener = listener;
        }

        private void setIndexListener(OnIndexSelectedListener listener) {
            indexListener = listener;
        }

        private WheelView wheelView;

        @Override
        public void show() {
            super.show();
            // Enabled again because the blur click handler disabled it on the previous dismissal.
            wheelLayout.blurView.setEnabled(true);
            wheelLayout.setTitle(header);

            wheelLayout.setPositiveButton(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is recomputed from selectedValue and keeps the last match: for [A,
                    // B, A] with A selected it reports 2. With no match it reports 0. If both
                    // listeners are set, both run and dismiss is called for each.
                    if (indexListener != null) {

                        int position = 0;
                        for(int i = 0; i < items.size(); i++){
                            if(items.get(i).equals(selectedValue)){
                                position = i;
                            }
                        }

                        indexListener.onSelected(position);
                        dismiss();
                    }

                    if (valueListener != null) {
                        valueListener.onSelected(selectedValue);
                        dismiss();
                    }
                }
            });

            // Posting to the wheel runs this after the current pass, once the freshly shown
            // content is attached. The items and the stored index are applied on each show, and
            // the slide-in starts only after the wheel is filled.
            wheelView.post(new Runnable() {
                @Override
                public void run() {
                    wheelView.setItems(items);
                    wheelView.setSeletion(selectedIndex);
                    wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int position, String value) {
                            // Each wheel selection overwrites both fields, so the confirm button
                            // always reports the last position scrolled to.
                            selectedIndex = position;
                            selectedValue = value;
                        }
                    });
                    wheelLayout.animateIn();
                }
            });
        }
    }

    /**
     * The value callback receives the chosen string; the index callback receives a position
     * computed from that string.
     */
    public interface OnValueSelectedListener {
        void onSelected(String selected);
    }

    public interface OnIndexSelectedListener {
        void onSelected(int selectedIndex);
    }
}
