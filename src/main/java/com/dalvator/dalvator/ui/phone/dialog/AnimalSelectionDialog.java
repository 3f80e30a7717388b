/*
 * Dialog that asks the user to tap the picture of a named animal out of nine. show installs the
 * layout, collects the nine image views in order and calls regenerateView. regenerateView shuffles
 * the pictures together with their names, picks one to name and wires each image to check the tap.
 * A right tap turns the image green, then calls the listener given to the constructor and
 * dismisses. A wrong tap turns it red, shows a toast and reshuffles after 500 ms.
 */
package com.dalvator.dalvator.ui.phone.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvator.dalvator.R;
import com.dalvator.dalvator.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AnimalSelectionDialog extends ProgressDialog {

    /**
     * Called with a null View, and only after the right animal is tapped.
     */
    private View.OnClickListener mOkListener = null;
    private List<ImageView> mImageAnimals = new ArrayList<ImageView>();
    private TextView mAnimalName;

    public AnimalSelectionDialog(Context context, View.OnClickListener OkListener) {
        super(context, R.style.ZZDialogDimEnabled);
        mOkListener = OkListener;
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, which has already created the ProgressDialog's own view, so this
        // layout replaces it before the views are looked up.
        this.setContentView(R.layout.dialog_parent_setting);
        // Cleared so that repeated show calls keep exactly nine views, matching the nine pictures
        // in regenerateView.
        mImageAnimals.clear();
        mImageAnimals.add((ImageView) findViewById(R.id.animal_1));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_2));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_3));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_4));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_5));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_6));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_7));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_8));
        mImageAnimals.add((ImageView) findViewById(R.id.animal_9));
        mAnimalName = (TextView) findViewById(R.id.dialog_animal_name);

        if (isShowing()) {
            regenerateView();
        }
    }

    private void regenerateView() {
        // The two arrays are parallel: name i describes picture i, and each swap below moves both
        // arrays together so they stay matched.
        int[] animal_res = new int[]{R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4, R.drawable.animal_5, R.drawable.animal_6, R.drawable.animal_7, R.drawable.animal_8, R.drawable.animal_9};
        String[] animal_string = new String[]{"大象", "狗", "河马", "狐狸", "考拉", "恐龙", "驴", "鲨鱼", "小鸡"};

        //重新排列图片
        for (int i = 0; i < 9; i++) {
            // Each pass swaps a random position from 0 to 8 with position 0 in both arrays; for
            // example, index 3 moves the fourth picture and its name to the front together.
            int index = (int) Math.round(Math.random() * 8);
            int temp = animal_res[index];
            animal_res[index] = animal_res[0];
            animal_res[0] = temp;

            String temps = animal_string[index];
            animal_string[index] = animal_string[0];
            animal_string[0] = temps;
        }


        // Because pictures and names were swapped together, the picture at this random position
        // matches the name shown.
        final int selection = (int) Math.round(Math.random() * 8);
        mAnimalName.setText(animal_string[selection]);
        for (int i = 0; i < 9; i++) {
            final int finalSetindex = i;
            final ImageView imageView = mImageAnimals.get(finalSetindex);
            // View i shows picture i, so the view at position selection is the right answer;
            // resetting the background clears any earlier red or green mark.
            imageView.setImageResource(animal_res[i]);
            imageView.setBackgroundResource(R.color.transparent);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selection == finalSetindex) {
                        // Green marks a correct tap. The 700 ms delay keeps it visible before the
                        // listener, which receives a null View, runs and the dialog closes. A second
                        // tap meanwhile finds the dialog closed and tells the listener nothing.
                        imageView.setBackgroundResource(R.drawable.animal_selection_green);
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mOkListener != null && AnimalSelectionDialog.this.isShowing()) {
                                    mOkListener.onClick(null);
                                }
                                dismiss();
                            }
                        }, 700);
                    } else {
                        // Red marks the wrong tap; after 500 ms the board is reshuffled and a new
                        // animal is named, unless the dialog was closed in the meantime.
                        imageView.setBackgroundResource(R.drawable.animal_selection_red);
                        Utility.showToast(getContext(), "选错了!再试一次", Toast.LENGTH_SHORT);
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AnimalSelectionDialog.this.isShowing()) {
                                    regenerateView();
                                }
                            }
                        }, 500);

                    }


                }
            });
        }

    }

    @Override
    public void dismiss() {
        // Guarded so that a second dismiss, such as the delayed one after a correct tap, does
        // nothing once the dialog is already closed.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
