/*
 * Presents a bottom sheet with a dimming view behind it and gallery, camera and optional delete
 * options in front, sliding it in and out over 200 ms. The public wrapper only forwards the title,
 * button text and listeners to one inner Dialog, which stores them and applies them in its show().
 * The inner Dialog builds its layout in onCreate, which Dialog runs during the first show, so
 * show() must call super.show() before it touches the layout. Dismissal from the dim view or the
 * button first plays the slide-out, and only its end callback performs the real Dialog dismissal.
 */
package kr.tordania.android.quotesfix.dialogs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.DensityUtils;

/**
 * Bottom-sheet picker offering gallery, camera and an optional delete option. Setters may be
 * called before show(); their values are read each time the dialog is shown.
 */
public class ImagePickerDialog {


    /**
     * The context this picker was made with; its layout and option views use it.
     */
    public Context context;


    /**
     * One inner dialog is created per picker and reused across shows, so settings made between
     * shows carry over.
     */
    private ImageContentDialog dialog;

    public ImagePickerDialog(Context context) {
        this.context = context;
        // Only the dialog object exists at this point; its views are built when it is first shown.
        dialog = new ImageContentDialog(context);
    }

    public void setTitle(String title) {
        dialog.setHeaderText(title);
    }

    public void setButtonText(String title) {
        dialog.setButtonText(title);
    }

    /**
     * The gallery and camera taps call this listener without a null check, so it must be set
     * before a user can tap those options.
     */
    public void setOnSourceListener(OnSourceListener listener) {
        dialog.setOnSourceListener(listener);
    }

    /**
     * A non-null listener makes the delete option visible on the next show; passing null hides it
     * on the next show.
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        dialog.setOnDeleteListener(listener);
    }

    public void show() {
        dialog.show();
    }

    /**
     * The bottom view displayed by the BottomDialog.
     * It has a blur view to dim the background, a container for its content and a title view to display a title.
     */
   private static class ImageBottomLayout extends RelativeLayout {

        /**
         * Pixel distance the container sits below its resting place when fully hidden. It is the
         * base passed to the constructor plus the measured container plus each added option.
         */
        private int height;

        private View blurView;
        private TextView titleView;
        private View containerView;
        private View buttonsContainer;
        private TextView positiveButton;
        private TextView negativeButton;
        private LinearLayout contentsContainer;

        public ImageBottomLayout(Context context, int height) {
            super(context);
            // height starts at 0, so this leaves it equal to the passed base before inflateViews
            // adds to it.
            this.height += height;
            inflateViews();
        }

        private void inflateViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.view_bottom, this, true);
            titleView = (TextView) findViewById(R.id.view_bottom_title);
            blurView = findViewById(R.id.view_bottom_blur);
            containerView = findViewById(R.id.view_bottom_container);
            // Measuring with UNSPECIFIED yields the container's natural height before any layout
            // pass, so the slide distance is known up front.
            containerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height += containerView.getMeasuredHeight();
            buttonsContainer = findViewById(R.id.view_bottom_buttonsContainer);
            positiveButton = (TextView) findViewById(R.id.view_bottom_positiveButton);
            negativeButton = (TextView) findViewById(R.id.view_bottom_negativeButton);

            contentsContainer = (LinearLayout) findViewById(R.id.view_bottom_contents_container);
        }

        private void addContent(View view) {
            contentsContainer.addView(view);
            // The whole contents container is measured after each add, and only the new view's
            // height is added. With three 45dp options that adds 135dp on top of the 90dp base.
            contentsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height += view.getMeasuredHeight();
        }

        private void setBlurClickListener(View.OnClickListener listener) {
            blurView.setOnClickListener(listener);
        }

        /**
         * A listener is attached only when non-null. The label is set and the button row revealed
         * only for non-empty text; with empty or null text the button keeps its inflated state.
         */
        private void setNegativeButton(String text, View.OnClickListener listener) {
            if (listener != null) {
                negativeButton.setOnClickListener(listener);
            }

            if (!TextUtils.isEmpty(text)) {
                negativeButton.setText(text);
                showButtons();
                negativeButton.setVisibility(View.VISIBLE);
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
            // Translation is height minus value times height. With a height of 600 px it is 600 at
            // value 0, 450 at 0.25 and 0 at value 1, where the sheet rests in place.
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
                    // Resetting here puts the first frame in the fully hidden position, whatever
                    // state a previous animation left behind.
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

        private interface ImageHideCallback {
            void onHidden();
        }

        /**
         * Moves the container out and fades the blur out
         */
        private void animateOut(final ImageHideCallback callback) {
            // The value runs backwards from 1 to 0, so the translation grows from 0 to height
            // while the blur fades out.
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
                    // Alpha is set to zero at start, and each update frame then sets it from the
                    // animated value.
                    blurView.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The hide callback runs only when the animation ends; the cancel handler does
                    // nothing.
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

    /**
     * Declared as a non-static inner class so that it can use the outer picker's context field for
     * its layout and option views.
     */
    private class ImageContentDialog extends Dialog {

        private TextView galleryOption;
        private TextView cameraOption;
        private TextView deleteOption;

        private String header;
        private String buttonText;

        private ImageBottomLayout layout;

        public ImageContentDialog(Context context) {
            super(context, R.style.BottomDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Built from the picker's context field, while the dp conversion uses this dialog's own
            // context.
            layout = new ImageBottomLayout(context, DensityUtils.dpToPx(getContext(), 90));

            // All three options are created once per onCreate with fixed labels; show() later
            // decides whether delete is visible.
            galleryOption = createOptionView("CHOOSE FROM GALLERY");
            cameraOption = createOptionView("TAKE A PICTURE");
            deleteOption = createOptionView("DELETE THIS IMAGE");

            layout.addContent(galleryOption);
            layout.addContent(cameraOption);
            layout.addContent(deleteOption);

            setContentView(layout);
            // Tapping the dimmed area disables it before dismissing, so repeated taps during the
            // 200 ms slide-out start no second dismissal. Nothing in this class re-enables it
            // afterwards.
            layout.setBlurClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setEnabled(false);
                    dismiss();
                }
            });

            // Setting this to zero removes the window's own animation, so only the layout's slide
            // and fade are visible.
            getWindow().getAttributes().windowAnimations = 0;
        }

        @Override
        public void dismiss() {
            // Each dismissal here, from the dim view or the button, is delayed until the slide-out
            // finishes.
            layout.animateOut(new ImageBottomLayout.ImageHideCallback() {
                @Override
                public void onHidden() {
                    // The qualified super call reaches Dialog's own dismiss rather than this
                    // override, so it does not start another animation.
                    ImageContentDialog.super.dismiss();
                }
            });
        }

        private TextView createOptionView(String message) {
            // Each option is 45dp tall, stretched to full width and centered, with the same text
            // size, color and background.
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(getContext(), 45),
                    1.0f));
            textView.setText(message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTextColor(Color.parseColor("#3a3a48"));
            textView.setBackgroundResource(R.drawable.drawable_warmgrey_white);

            return textView;
        }


        private void setHeaderText(String message) {
            header = message;
        }
        private void setButtonText(String message) {
            buttonText = message;
        }




        private OnSourceListener sourceListener;
        private OnDeleteListener deleteListener;
        public void setOnSourceListener(OnSourceListener listener) {
            sourceListener = listener;
        }
        public void setOnDeleteListener(OnDeleteListener listener) {
            deleteListener = listener;
        }

        @Override
        public void show() {
            // super.show() comes first because on the first call it runs onCreate, which creates
            // the layout and option views used below.
            super.show();
            layout.setTitle(header);


            // The click handlers read sourceListener when tapped, so a listener set after show
            // still takes effect.
            galleryOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sourceListener.onGallery(ImageContentDialog.this);
                }
            });

            cameraOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sourceListener.onCamera(ImageContentDialog.this);
                }
            });

            // Whether delete is offered is decided again on each show from the current
            // deleteListener.
            if(deleteListener != null) {
                deleteOption.setVisibility(View.VISIBLE);

                deleteOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteListener.onDelete(ImageContentDialog.this);
                    }
                });
            } else {
                deleteOption.setVisibility(View.GONE);
            }


            // The negative button reuses the animated dismiss; with empty buttonText it keeps its
            // inflated visibility.
            layout.setNegativeButton(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The slide-in starts only after the title, options and button are set.
            layout.animateIn();
        }
    }

    /**
     * Both callbacks receive the dialog so the handler can dismiss it once it has dealt with the
     * choice.
     */
    public interface OnSourceListener {
        void onGallery(Dialog imageDialog);
        void onCamera(Dialog imageDialog);
    }

    public interface OnDeleteListener {
        void onDelete(Dialog imageDialog);
    }

}
