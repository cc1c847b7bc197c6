/*
 * Shows the user's cars from the session in a vertical list and opens the phone number change
 * screen for the tapped car. onCreate sets the layout and a toolbar whose back arrow finishes the
 * activity. It then hands the session car list to CarAdapter, which binds each car's title and
 * passes that CarVO to ChangePhoneNumberActivity as EXTRA_CAR.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CarVO;
import kr.tordania.android.quotesfix.utils.Logger;

public class PhoneNumbersActivity extends BaseActivity{

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private RecyclerView recyclerView;
    private CarAdapter adapter;
    /**
     * Replaced in onCreate by the session's car list, so the initial empty list is only a
     * placeholder.
     */
    private List<CarVO> cars = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_numbers);
        cars = app.getUserSession().getCars();

        toolbar = (Toolbar) findViewById(R.id.include_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.include_toolbar_title);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneNumbersActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.activity_phone_numbers_recyclerView);

        toolbar.inflateMenu(R.menu.blank_menu);

        toolbarTitle.setText("PHONE NUMBERS");
        adapter = new CarAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        // setCars keeps this same list reference and notifies, so the rows reflect the session
        // list as it stood at this point.
        adapter.setCars(cars);

    }

    private class CarAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<CarVO> cars;

        public CarAdapter(Context context){
            this.context = context;
            // Starts empty so getItemCount returns 0 until setCars is called.
            this.cars = new ArrayList<>();
        }

        public void setCars(List<CarVO> cars){
            // The given list itself is stored and the rows are redrawn; later changes to that list
            // appear only after another notify.
            this.cars = cars;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_phone_numbers_cars, parent, false);
            return new CarViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every row uses the same layout created in
            // onCreateViewHolder.
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CarVO carVO = cars.get(position);
            CarViewHolder viewHolder = (CarViewHolder) holder;
            Logger.error("PhoneNumbersActivity", "carVO = " + carVO);
            Logger.error("PhoneNumbersActivity", "carVO.getTitle() = " + carVO.getTitle());
            viewHolder.titleText.setText(carVO.getTitle().toString());
            // The listener is set on every bind, replacing the one from an earlier car when a
            // holder is recycled, and it sends the CarVO captured for this position.
            viewHolder.listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.error("PhoneNumbersActivity", "click");
                    Intent intent = new Intent(PhoneNumbersActivity.this, ChangePhoneNumberActivity.class);
                    intent.putExtra("EXTRA_CAR", carVO);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cars.size();
        }

        public class CarViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout listButton;
            public TextView titleText;
            public CarViewHolder(View itemView) {
                super(itemView);
                listButton = (RelativeLayout) itemView.findViewById(R.id.list_item_phone_numbers_cars_listButton);
                titleText = (TextView) itemView.findViewById(R.id.list_item_phone_numbers_cars_titleText);
            }
        }
    }

}
