/*
 * Builds fixed lists of label/value Option pairs for form choices: sex, yes/no, diabetes type,
 * daily smoking amount and related diseases. It also turns a stored combined disease value back
 * into the options that were selected. Each method creates fresh Option objects and a new list on
 * every call, so callers may change a result without affecting later calls. The disease values 1,
 * 2, 4 and 16 are distinct bits, and getReq8Result relies on that to split any sum of them.
 */
package com.company.ydxty.util;

import android.text.TextUtils;

import com.company.ydxty.model.Option;

import java.util.ArrayList;

public class OptionUtil {

	/**
	 * Male maps to value 1 and female to 0, and the list holds male first, so index 0 is male.
	 */
	public static ArrayList<Option> getSexOptions() {
		
		ArrayList<Option> list = new ArrayList<Option>();
		Option op;
		//1 男
		op = new Option();
		op.setLabel("男");
		op.setValue("1");
		list.add(op);
		//0 女
		op = new Option();
		op.setLabel("女");
		op.setValue("0");
		list.add(op);

		return list;
	}

	/**
	 * Values do not follow list order: yes is 1, no is 2 and don't-know is 0. Match on the value
	 * string rather than the list index.
	 */
	public static ArrayList<Option> getYesOrNoOptions() {
		ArrayList<Option> list = new ArrayList<Option>();
		Option op = new Option();
		op.setLabel("是");
		op.setValue("1");
		list.add(op);

		op = new Option();
		op.setLabel("否");
		op.setValue("2");
		list.add(op);

		op = new Option();
		op.setLabel("不知道");
		op.setValue("0");
		list.add(op);
		return list;
		
	}

	/**
	 * Diabetes type choices with values 1 to 5 in list order; the last one is non-diabetic.
	 */
	public static ArrayList<Option> getTypeOptions() {
		ArrayList<Option> list = new ArrayList<Option>();
		Option op = new Option();
		op.setLabel("I型糖尿病");
		op.setValue("1");
		list.add(op);

		op = new Option();
		op.setLabel("II型糖尿病");
		op.setValue("2");
		list.add(op);

		op = new Option();
		op.setLabel("妊娠型糖尿病");
		op.setValue("3");
		list.add(op);

		op = new Option();
		op.setLabel("其他类型糖尿病");
		op.setValue("4");
		list.add(op);

		op = new Option();
		op.setLabel("非糖尿病");
		op.setValue("5");
		list.add(op);
		return list;
	}

	/**
	 * Four daily smoking ranges with values 1 to 4, from fewest to most cigarettes. There is no
	 * non-smoker choice in this list.
	 */
	public static ArrayList<Option> getSmokeOptions() {
		ArrayList<Option> list = new ArrayList<Option>();
		Option op = new Option();
		op.setLabel("每天抽烟5根以下");
		op.setValue("1");
		list.add(op);

		op = new Option();
		op.setLabel("每天抽烟5-10根");
		op.setValue("2");
		list.add(op);

		op = new Option();
		op.setLabel("每天抽烟10-20根");
		op.setValue("3");
		list.add(op);

		op = new Option();
		op.setLabel("每天抽烟20根以上");
		op.setValue("4");
		list.add(op);
		return list;
	}

	/**
	 * Values are single bits (1, 2, 4 and 16, with 8 unused), so several selected diseases can be
	 * stored as one sum and split again by getReq8Result. A new disease must take an unused bit,
	 * and matching branches must be added to getReq8Result.
	 */
	public static ArrayList<Option> getProOptions() {
		ArrayList<Option> list = new ArrayList<Option>();
		Option op = new Option();
		op.setLabel("高血压");
		op.setValue("1");
		list.add(op);

		op = new Option();
		op.setLabel("心脑血管疾病");
		op.setValue("2");
		list.add(op);

		op = new Option();
		op.setLabel("神经系统疾病");
		op.setValue("4");
		list.add(op);

		op = new Option();
		op.setLabel("肾状疾病");
		op.setValue("16");
		list.add(op);
		return list;
	}

	// 将组合值（各疾病选项值之和）拆分为对应的选项列表
	public static ArrayList<Option> getReq8Result(String result) {
		ArrayList<Option> optionList = new ArrayList<Option>();

		// Matching is an exact string comparison, so result must be the plain decimal sum. Null,
		// "0", "8", padded text or any sum not listed below matches no branch and yields an empty
		// list.
		if (TextUtils.equals(result, "1")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
		} else if (TextUtils.equals(result, "2")) {
			Option op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
		} else if (TextUtils.equals(result, "4")) {
			Option op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
		} else if (TextUtils.equals(result, "16")) {
			Option op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		} else if (TextUtils.equals(result, "3")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
		} else if (TextUtils.equals(result, "5")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);

		} else if (TextUtils.equals(result, "17")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);

		} else if (TextUtils.equals(result, "6")) {
			Option op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
			op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
		} else if (TextUtils.equals(result, "18")) {
			Option op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		} else if (TextUtils.equals(result, "20")) {
			Option op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		} else if (TextUtils.equals(result, "7")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
			op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
		} else if (TextUtils.equals(result, "19")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		} else if (TextUtils.equals(result, "21")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		} else if (TextUtils.equals(result, "22")) {
			Option op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
			op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		} else if (TextUtils.equals(result, "23")) {
			Option op = new Option();
			op.setLabel("高血压");
			op.setValue("1");
			optionList.add(op);
			op = new Option();
			op.setLabel("心脑血管疾病");
			op.setValue("2");
			optionList.add(op);
			op = new Option();
			op.setLabel("神经系统疾病");
			op.setValue("4");
			optionList.add(op);
			op = new Option();
			op.setLabel("肾状疾病");
			op.setValue("16");
			optionList.add(op);
		}

		return optionList;
	}

}
