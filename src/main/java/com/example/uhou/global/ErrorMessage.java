/*
 * Turns a numeric error code into a localized message: 3003002 gets the phone-exists text, and
 * every other code falls back to the generic err_message string.
 */
package com.example.uhou.global;

import com.example.uhou.R;
import com.example.uhou.utils.UiUtils;

public class ErrorMessage
{
	public static String getErrorMessage(int errorCode)
	{
		String errorMessage;

		switch (errorCode)
		{
			case 3003002:
				errorMessage = UiUtils.getString(R.string.err_phone_exist);//您所在群里，存在群员手机号和您输入的手机号一样，无法创建，请修改后再试
				break;

			default:
				errorMessage = UiUtils.getString(R.string.err_message);//模糊化提示
				break;
		}

		return errorMessage;
	}

}
