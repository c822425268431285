/*
 * Lets the user pick a birth date and shows the age as whole years or, under one year, as months.
 * The incoming yyyy-MM-dd extra seeds the DatePicker, and each date change recomputes years and
 * months with getAge and getMonth and updates the label. Saving returns the picked date as text,
 * plus the last computed years and months, with RESULT_OK.
 */
package com.brivitec.brivitec.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brivitec.brivitec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**选择出生年月*/
public class SelectAgeActivity extends BaseActivity implements View.OnClickListener

{ 
	/**
	 * Result extras for the caller: age holds whole years, month the 0 to 11 month count.
	 */
	public static final String RESULT_AGE="a_age";
	public static final String RESULT_MONTH="a_month";
	
	/**
	 * Expected in the yyyy-MM-dd pattern of dateFormat. Text that fails to parse is taken as
	 * today, as is a missing extra.
	 */
	public static final String EXTRA = "birth";//前一页输入的出生年月
	
	public static final String RESULT_DATA = "a_result";
	
	private DatePicker dpBirth;
	
	private String birth = null;
	

	private TextView tvAge;
	
	/**
	 * Also parses the unpadded text built from picker values, since in parsing the number of
	 * pattern letters does not fix width when dashes separate fields.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Filled with the year count or, when that is 0, the month count.
	 */
	private String s_age = "%s岁啦~";
	private String s_age_month = "%s个月啦~";

	/**
	 * Last computed values; doSave returns them unchanged.
	 */
	private int age=0;
	private int ageMoth = 0;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_complete:// 保存
			doSave();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_age);

		init();
	}

	private void init() {
		birth = getIntent().getStringExtra(EXTRA);
		tvAge = (TextView) findViewById(R.id.select_age_age_txt);
		dpBirth = (DatePicker)findViewById(R.id.select_age_date_picker);
		
		findViewById(R.id.top_bar_complete).setOnClickListener(this);

		updateView();
	}

	/**初始化视图*/
	@SuppressLint("NewApi")
	private void updateView() {

		Date birthDate = null;
		if(birth != null){
			try {
				birthDate = dateFormat.parse(birth);
			} catch (ParseException e) {
				e.printStackTrace();
				birthDate = new Date();
			}
		}else{
			// Starting from today gives 0 years and 0 months, so the label reads 0个月啦~.
			birthDate = new Date();
		}
		try {
			age = getAge(birthDate);
			// Months are computed here only when the year count is 0; otherwise ageMoth keeps its
			// earlier value until the picker changes.
			if(age != 0){
				tvAge.setText(String.format(s_age, age));
			}else{
				ageMoth = getMonth(birthDate);
				tvAge.setText(String.format(s_age_month, ageMoth));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(birthDate);
		
		// setMaxDate exists from API level 11, so older devices get no upper limit.
		if (Build.VERSION.SDK_INT >= 11) {
			dpBirth.setMaxDate(new Date().getTime());
		}
		
		// Calendar months are 0-based like the picker's, so they pass straight through; the
		// listener reacts only to later changes, not to this first date.
		dpBirth.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                
                // Adds 1 because the picker reports January as 0.
                String str = year +"-"+ (month +1 ) +"-"+ day;
                try {
                	Date birth = dateFormat.parse(str);
                    // Both values are refreshed on every change, unlike updateView, which fills
                    // months only when the year count is 0.
                    age = getAge(birth);
                    ageMoth = getMonth(birth);
                    if(age != 0){
                		tvAge.setText(String.format(s_age, age));
                	}else{
                		tvAge.setText(String.format(s_age_month, ageMoth));
                	}
                	
                	
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
                
            }
        });
	}

	/**保存出生年月*/
	public void doSave(){
		// Reads the picker directly, so the returned date is the one shown even if the listener
		// failed to update the age.
		int year = dpBirth.getYear();
		int month = dpBirth.getMonth();
		int day = dpBirth.getDayOfMonth();
		
		// Not zero-padded: month 3, day 5 ends the text in -3-5.
		String birth = year + "-" + (month + 1) + "-" + day;
		Intent intent = new Intent();
		intent.putExtra(RESULT_DATA, birth);
		intent.putExtra(RESULT_AGE, age);
		intent.putExtra(RESULT_MONTH, ageMoth);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Starts from the year difference and subtracts one when monthNow <= monthBirth, except when
	 * the months are equal and today has reached the birth day.
	 */
	public int getAge(Date birthDay) throws Exception {   
		Calendar cal = Calendar.getInstance();   
		
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");   
		}   
		
		int yearNow = cal.get(Calendar.YEAR);//当前的年   
		int monthNow = cal.get(Calendar.MONTH)+1;//月，为什么要加1呢，因为1月用0表示，2月用1表示，12月用11表示   
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);//日   
		
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);   
		int monthBirth = cal.get(Calendar.MONTH)+1;   
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);   
		
		int age = yearNow - yearBirth;
		
		// Example: year difference 5, today month 6 day 10. Birth month 6 day 15 gives 4, since
		// the months match and 10 < 15. Birth month 8 also gives 4, while birth month 3 keeps 5.
		if (monthNow <= monthBirth) {   
			if (monthNow == monthBirth) {   
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;   
				}   
			}else{   
				age--;   
			}   
		}   
		return age;   
	} 
	
	/**
	 * The year is ignored, and the result is always between 0 and 11.
	 */
	public int getMonth(Date birthDay) throws Exception {   
		Calendar cal = Calendar.getInstance();   
		
		if (cal.before(birthDay)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");   
		}   
		
		int monthNow = cal.get(Calendar.MONTH)+1;//月，为什么要加1呢，因为1月用0表示，2月用1表示，12月用11表示   
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);//日   
				
		cal.setTime(birthDay);   
		int monthBirth = cal.get(Calendar.MONTH)+1;   
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);   
		// this month counts only once today has reached the birth day
		if (dayOfMonthBirth > dayOfMonthNow) {
			monthNow--;
		}
		// Example: today month 3 day 5 and birth month 11 day 20 make monthNow 2, then 12 - (11 -
		// 2) = 3. Today month 1 day 5 and birth month 1 day 20 make monthNow 0, giving 11.
		int ageMonth = 0;
		if(monthBirth <= monthNow){
			ageMonth = monthNow - monthBirth;
		}else{
			ageMonth = 12 - (monthBirth - monthNow);
		}
		return ageMonth;   
	}
}
