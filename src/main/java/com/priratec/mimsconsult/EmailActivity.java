/*
 * Builds a prefilled email screen for sharing a video, a news article or the app itself, or for
 * writing to a company. onCreate reads a ShareType from the launching Intent. Per type, it sets
 * the subject and body from fixed Chinese templates, replacing bracketed placeholders with entries
 * from a serialized parameter map or with the share URL extra. The subject also becomes the action
 * bar title, and subject and body fill the editable fields. For COMPANY the body is left unset and
 * the recipient field is filled with the company's address.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.VideoSource;
import com.priratec.mimsconsult.utils.ActionBar;

import java.util.HashMap;

public class EmailActivity extends AbstractActivity {
	
	/**
	 * Intent extra keys read by onCreate; EXTRA_EMAIL_TYPE must carry a ShareType, because
	 * switching on a null enum throws a NullPointerException.
	 */
	public static String 			EXTRA_EMAIL_TYPE = "EMAIL_TYPE";
	public static String 			EXTRA_PARAMS = "PARAMS";
	public static String			EXTRA_SHARE_URL = "SHARE_URL";

	/**
	 * Both stay null for the default case, and body stays null for COMPANY, so the matching fields
	 * are set to null text.
	 */
	String subject;
	String body;
	private String shareUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_with_email_layout);
		
		Intent intent = getIntent();
		ShareType shareType = (ShareType) intent.getSerializableExtra(EXTRA_EMAIL_TYPE);
		shareUrl = getIntent().getStringExtra(EXTRA_SHARE_URL);

		// "CN".toLowerCase() gives "cn", so the link ends in details?id=cn.mimsconsult.priratec.com,
		// the same package as the imported R class.
		String appUrl = String.format("https://play.google.com/store/apps/details?id=%s.mimsconsult.priratec.com", "CN".toLowerCase());
		
		switch(shareType)
		{
		case VIDEOS:
		{
			HashMap<String, Object> paramsMap = (HashMap<String, Object>) getIntent().getSerializableExtra(EXTRA_PARAMS);
			
			// The character class makes the pipe literal, so a title "Intro|Heart care" gives
			// title[0] "Intro" and title[1] "Heart care". A title with no pipe yields one element
			// used whole. The map must contain "title".
			String[] title = paramsMap.get("title").toString().split("[|]");
			
			if(title.length == 1)
			{
				subject = "查看视频 " + title[0].toString();
			}
			else
			{
				subject = "查看视频 " + title[1].toString();
			}
			
			body = "您好：\n\n我在Medora上看到这段视频，可能对您有用。\n\n[VIDEO_TITLE]\n[VIDEO_NAME]\n\n\n点击这里观看视频：\n\n[VIDEO_URL]\n\n" +
					"Medora应用程序包括主要的药物处方信息、医药新闻、医学教育文章和临床医生日常工作中常用的计算公式，您可"+
					"通过 Android Phone 和 Tablet 到以下网址免费下载：\n\n[APP_URL]\n\n祝好运！";
			
			// With no pipe the name placeholder is blanked, and the single title part still fills
			// [VIDEO_TITLE].
			body = body.replace("[VIDEO_NAME]", title.length == 1 ? "" : title[1]);
			body = body.replace("[VIDEO_DESC]", paramsMap.get("description").toString());
			body = body.replace("[VIDEO_TITLE]", title[0]);
			body = body.replace("[APP_URL]", appUrl);
			
			if(AnalyticsTracker.getProvider() == VideoSource.AMAZON)
			{
				body = body.replace("[VIDEO_URL]", paramsMap.get("mobile_url").toString());
			}
			else
			{
				body = body.replace("[VIDEO_URL]", paramsMap.get("mobile_url").toString());
			}

			
			break;
		}
		case SETTINGS:
		{
			subject = "查看Medora应用程序";
			
			body = "您好：\n\n" +
					"我发现一个非常不错的应用程序Medora，我想它可能对您有用。\n\n"+
					"这是一个免费的应用程序，支持Android Phone 和 Tablet 操作系统。Medora的内容包括重要的药物处方信息、医药新闻和医学继续教育文章"+
					"及临床医生日常工作中常用的计算公式。本应用软件支持多个操作系统，便于您无论何时何地都可获得您想要的、最新的、实时的"+
					"临床信息。\n\n"+
					"现在就下载免费的Medora应用程序，并创建您自己的免费帐户。\n\n" +
					"http://www.medora.example/China/CustomContent/HTML/download_medora_app_cn?format=master" +
					" \n\n祝好运！\n";
			
			break;
		}
    	case NEWS:
    	{
    		HashMap<String, Object> paramsMap = (HashMap<String, Object>) getIntent().getSerializableExtra(EXTRA_PARAMS);
    		
    		// The subject and [TITLE] both read the capitalised "Title" key, unlike the lowercase
    		// keys used for videos.
    		subject = "查看文章: " + paramsMap.get("Title");
    		
    		body = "您好：\n\n我在Medora上看到这篇文章\"[TITLE]\"，可能对您有用。\n\n" +
    				"点击以下链接，阅读整篇文章：\n\n" +
    				"[NEWS_URL]\n\n" +
    				"Medora应用程序包括主要的药物处方信息、医药新闻、医学教育文章和临床医生" +
    				"日常工作中常用的计算公式，您可通过 Android Phone 和 Tablet 到以下网址" +
    				"免费下载：\n\n" +
    				"[APP_URL]\n\n" +
    				"祝好运！\n";
    		
    		body = body.replace("[TITLE]", paramsMap.get("Title").toString());
    		// String.replace throws on a null replacement, so NEWS shares need EXTRA_SHARE_URL in
    		// the Intent.
    		body = body.replace("[NEWS_URL]", shareUrl);
    		body =body.replace("[APP_URL]", appUrl);
    		
    		break;
    	}
    	case COMPANY:
    	{
    		HashMap<String, Object> paramsMap = (HashMap<String, Object>) getIntent().getSerializableExtra(EXTRA_PARAMS);
    		
    		if("CN".equals("IN"))
    		{
    			subject = String.format("Clinora Mobile %s: Request for information about %s", "CN", paramsMap.get("name").toString());
    		}
    		else
    		{
    			subject = String.format("Medora Mobile %s: Request for information about %s", "CN", paramsMap.get("name").toString());
    		}
    		((EditText) findViewById(R.id.toValue)).setText(paramsMap.get("main_email").toString());
    		break;
    	}
		default:
			break;
		}
		
		// The action bar's home action goes back, and its one added action, labelled with
		// str_send, is handed this activity to send the email.
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		
		actionbar.setTitle(subject);
		
		BackButtonAction backFn = new BackButtonAction(this);
		actionbar.setHomeAction(backFn);
		
		SendEmailAction sendEmailFn = new SendEmailAction(this);
		actionbar.addAction(sendEmailFn, getString(R.string.str_send));

		((EditText) findViewById(R.id.subjectValue)).setText(subject);
		((EditText) findViewById(R.id.bodyValue)).setText(body);
	}
}
