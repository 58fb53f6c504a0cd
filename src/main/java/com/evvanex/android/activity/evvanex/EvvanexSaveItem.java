package com.evvanex.android.activity.evvanex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.R;
import com.evvanex.android.adapter.CategoryAdapter;
import com.evvanex.android.adapter.FolderAdapter;
import com.evvanex.android.activity.BaseActivity;
import com.evvanex.android.activity.folder.FolderRegDialog;
import com.evvanex.android.activity.folder.TagModDialog;
import com.evvanex.android.api.FolderApi;
import com.evvanex.android.api.ItemApi;
import com.evvanex.android.model.FolderInfo;
import com.evvanex.android.model.ProductInfo;
import com.evvanex.android.util.ScreenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that files a product into a folder. In "insert" mode it uploads the shared screenshot and
 * then creates the item; in any other mode it likes an existing item into the chosen folder. Both
 * paths finish with RESULT_OK on success.
 */
public class EvvanexSaveItem extends BaseActivity {

	private final String categoryType = "category"; // 카테고리타입
	private final String folderType = "folder";		// 폴더타입
	private TextView tagTextView;	// 태그정보
	private TextView barTitleView;	// 중앙 타이틀 정보
	private TextView listTitleView;	// 폴더 타이틀 정보
	private ImageView previewImage;	// 미리보기 이미지 정보
	private TextView folderNameView;	// 폴더 이름
	private LinearLayout backButton;	// 뒤로버튼
	private ListView folderList;	// 폴더 리스트뷰
	private View headerView;	// 헤더 뷰
	private ImageView folderImage;	// 폴더 이미지
	private CategoryAdapter itemAdapter;	// 아이템 어댑터
	private FolderAdapter folderAdapter;	// 폴더 어댑터

	private ProductInfo saveItem;	// 아이템 정보
	private Bitmap screenshot;	// 미리보기 비트맵
	private ScreenHelper displayHelper;	// 화면 크기 정보 객체
	private String listType = categoryType; // 리스트 타입
	private boolean reachedEnd;	// 종료 상태 정보
	int page = 1;	// 페이지 정보

	private String saveMode;	// 저장 모드
	private TagModDialog tagEditDialog;	// 태그 수정 다이얼로그
	private FolderRegDialog folderCreateDialog;	// 폴더 생성 다이얼로그
	private boolean likeEnabled = true;	// 저장 가능상태

	// S3에 기록되는 이미지의 경로
	private static final String s3KeyPrefix =
														"evvanex/item/" + userId; // AWS S3 이미지 루트 경로

	// AWS 스크린샷 업로드 태스크
	private class ScreenshotUploadTask extends AsyncTask<Integer, Void, String> {
		public int magazineId;	// 매거진아이디 태그
		public String errorMessage;	// 에러 메세지 정보
		public String imageKey;	// 이미지키 정보

		@Override
		protected String doInBackground(Integer... params) {
			return uploadToS3(params);
		}

		@Override
		protected void onProgressUpdate(Void... params) {
			reportProgress(params);
		}

		@Override
		protected void onPostExecute(String result) {
			insertItemRecord(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String uploadToS3(Integer... params) {
			String result = null;
			try {
				// These fields are written on the background thread and read in onPostExecute on
				// the UI thread.
				magazineId = params[0];
				imageKey = makeImageName(magazineId);

				/* 이미지 임시 디렉토리 파일경로 */
				File file = new File(getExternalCacheDir(), "evvanexScreenshotSharing.png");

				/* access key */
				BasicAWSCredentials credentials = new BasicAWSCredentials(getString(R.string.aws_s3_key), getString(R.string.aws_s3_secret_key));

				/* s3 client 생성 */
				AmazonS3Client s3 = new AmazonS3Client(credentials);

				/* 리전 설정 */
				s3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_2));

				/* upload */
				TransferUtility transferUtility = new TransferUtility(s3, appContext);

				// This layout must match the URL built in insertItemRecord. For example, userId 7
				// and magazineId 12 give "evvanex/item/7/12".
				final String keyPath = s3KeyPrefix + "/" + magazineId;

				/* image 정보 upload */
				transferUtility.upload(keyPath, imageKey, new File(file.getPath()));

			} catch (final Exception exception) {
				// errorMessage is only set here, so the task result is null when no exception
				// occurs.
				errorMessage = "Error :" + exception.getMessage();
			}

			result = errorMessage;

			return result;
		}

		protected void reportProgress(Void... params) {
			super.onProgressUpdate(params);

		}

		protected void insertItemRecord(String result) {

			// An upload that did not start leaves nothing at the image URL, so no item is added and
			// a folder can be tapped again.
			if (result != null) {
				Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
				likeEnabled = true;
				return;
			}

			final String main_image = "https://s3.ap-northeast-2.amazonaws.com/evvanex/item/" + userId + "/" + magazineId + "/" + imageKey;

			// This must come before buildInsertParams, which reads main_image back from saveItem.
			saveItem.setMainImage(main_image);

			final RequestParams tagParam = buildInsertParams(magazineId);

			/* item 저장  API */
			new ItemApi(currentActivity, tagParam, "insertItem", new ItemApi.ApiJSONObjectCallback() {
				@Override
				public void serverCallback(JSONObject responseObject) {
					handleSaveResult(responseObject);
				}
			}).exec();


		}
	}

	// 태그 조립 처리
	private String makeTag(String tag) {
		// Every '#' is removed, then the ends are trimmed, then each space becomes '|'. "#Shoes
		// #red bag" becomes "Shoes|red|bag"; two spaces in a row leave an empty segment ("a||b").
		return tag.replace("#", "").trim().replace(" ", "|");
	}

	// 폴더 로딩 처리
	private void loadFolders(final int page) {
		final RequestParams folderParam = new RequestParams();
		folderParam.put("page", page);
		folderParam.put("target_user_id", userId);
		folderParam.put("limit", 20);

		reachedEnd = true;

		/* folder list API */
		new FolderApi(currentActivity, folderParam, "getFolderList", new FolderApi.ApiCallback() {

			@Override
			public void serverCallback(JSONArray resultArray) {
				appendFolders(resultArray, page);

				folderAdapter.notifyDataSetChanged();
			}
		}).exec();

	}

	// 폴더 리스트 항목처리
	private void appendFolders(JSONArray folderArray, int currentPage) {

		// Page 1 replaces the list instead of appending, so a reload after creating a folder does
		// not duplicate rows.
		if (currentPage == 1) {
			folderAdapter.clear();
		}

		// An empty page marks the end of the folder list. Before the response arrives, loadFolders
		// has already set the flag to true.
		if (folderArray.length() > 0) {
			for (int i = 0; i < folderArray.length(); i++) {
				try {
					final JSONObject folderObject = folderArray.getJSONObject(i);
					folderAdapter.addFolder(folderObject);

				} catch (final JSONException e) {
					// A malformed entry is skipped and the remaining folders are still added.
					e.printStackTrace();
				}
			}
			reachedEnd = false;
		} else {
			reachedEnd = true;
		}
	}

	// 아이템 저장 처리
	private void handleSaveResult(JSONObject responseObject) {
		try {
			// A missing "result" key throws and is only logged. A false result keeps the screen
			// open.
			final boolean result = responseObject.getBoolean("result");

			if (result) {
				final Intent intent = new Intent();
				intent.putExtra("is_result", result);

				setResult(RESULT_OK, intent);

				finish();
				// This runs after finish() so the slide-out exit animation replaces the default
				// one.
				overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	// 아이템 저장용 파라미터 처리
	private RequestParams buildInsertParams(int guid) {

		final RequestParams itemParams = new RequestParams();
		// The name keeps the raw "#title tag" text, while the tag field gets the '|'-joined form
		// from makeTag.
		final String tag = "#" + saveItem.getShopName() + " " + saveItem.getTag();
		final String insertTag = makeTag(tag);

		itemParams.put("shop_id", saveItem.getShopId());
		itemParams.put("name", tag);
		itemParams.put("tag", insertTag);
		itemParams.put("main_image", saveItem.getMainImage());
		itemParams.put("main_image_width", saveItem.getImageWidth());
		itemParams.put("main_image_height", saveItem.getImageHeight());
		itemParams.put("product_link", saveItem.getProductLink());
		itemParams.put("magazine_id", guid);

		return itemParams;
	}

	// 업로드 작업 시작
	private void startUpload(int guid) {

		final ScreenshotUploadTask updateTask = new ScreenshotUploadTask();

		updateTask.execute(guid);

	}

	// 이미지 이름 만들기
	private String makeImageName(int magazineId) {
		final StringBuilder keyBuilder = new StringBuilder();

		// The timestamp keeps repeated uploads to the same folder apart. For example, userId 7 and
		// folder 12 give "7_12_<millis>.png".
		keyBuilder.append(userId).append("_").append(magazineId).append("_").append(System.currentTimeMillis())
				.append(".png");

		return keyBuilder.toString();
	}

	// 뷰 설정 처리
	private void setupViews() {
		backButton = (LinearLayout) findViewById(R.id.saveBackBtn);
		previewImage = (ImageView) findViewById(R.id.saveImg);
		folderList = (ListView) findViewById(R.id.saveList);
		folderAdapter = new FolderAdapter(appContext);
		itemAdapter = new CategoryAdapter(appContext);

		barTitleView = (TextView) findViewById(R.id.barTitle);
		listTitleView = (TextView) findViewById(R.id.listTitle);
		tagTextView = (TextView) findViewById(R.id.tagText);

		// saveMode must be non-null. Insert mode previews the local screenshot; other modes load
		// the item's remote main image.
		if (saveMode.equals("insert")) {
			setupInsertMode();

			previewImage.setImageBitmap(screenshot);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} else {
			setupFolderMode();
			// The remote preview is decoded at a 65dp square.
			final int previewHeight = displayHelper.dpToPx(65);
			final int previewWidth = displayHelper.dpToPx(65);

			Glide.with(appContext)
					.load(saveItem.getMainImage())
					.override(previewWidth, previewHeight)
					.crossFade()
					.into(previewImage);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	// 아이템 좋아요 처리
	private void favoriteItem(int guid) {
		final RequestParams tagParam = new RequestParams();
		tagParam.put("item_id", saveItem.getItemId());
		tagParam.put("is_favorite", "T");
		tagParam.put("magazine_id", guid);

		/* item favorite API */
		new ItemApi(currentActivity, tagParam, "likeItem", new ItemApi.ApiJSONObjectCallback() {
			@Override
			public void serverCallback(JSONObject responseObject) {
				try {
					final boolean result = responseObject.getBoolean("result");
					final Intent intent = new Intent();
					intent.putExtra("is_favorite", "T");
					intent.putExtra("is_result", result);

					setResult(RESULT_OK, intent);

					finish();
					overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);

				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}).exec();
	}

	// 폴더 모드 설정 처리
	private void setupFolderMode() {
		listType = folderType;

		addFolderHeader();

		tagTextView.setText(saveItem.getItemName());
		barTitleView.setText(getString(R.string.evvanex_page_save_item_text_3));
		listTitleView.setText(getString(R.string.evvanex_page_save_item_text_4));

		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the "create folder" header, so only positions above 0 map to a
				// FolderInfo folder.
				if (position > 0) {
					final FolderInfo folderInfo = (FolderInfo) adapterView.getItemAtPosition(position);
					final int guid = folderInfo.getMagazineId();

					favoriteItem(guid);
				} else {
					showNewFolderDialog();
				}

			}
		});

		folderList.setAdapter(folderAdapter);

		resetAndLoad();
	}

	// 새 폴더생성 다이얼로그 보기
	private void showNewFolderDialog() {
		folderCreateDialog = new FolderRegDialog(currentActivity, new FolderRegDialog.FolderRegCallback() {
			@Override
			public void onResult(boolean registered) {
				if (registered) {
					// After a folder is created, the list reloads from page 1, which clears and
					// refills it.
					loadFolders(1);
				}

				folderCreateDialog.dismiss();
			}
		});

		folderCreateDialog.show();
	}

	// 폴더 헤더 추가
	private void addFolderHeader() {
		headerView = getLayoutInflater().inflate(R.layout.evvanex_page_item_folder, null, false);
		folderNameView = (TextView) headerView.findViewById(R.id.folderName);
		folderImage = (ImageView) headerView.findViewById(R.id.folderImg);

		folderImage.setImageResource(R.drawable.icon_item_folder_create);
		folderNameView.setText(getString(R.string.my_folder_list_2));

		folderList.addHeaderView(headerView);
	}

	// 태그 수정 다이얼로그 보기
	private void showTagEditDialog() {
		final String tagText = saveItem.getTag();

		tagEditDialog = new TagModDialog(currentActivity, tagText, new TagModDialog.TagCallback() {

			@Override
			public void onDone(boolean registered, String tagName) {
				if (registered) {
					saveItem.setTag(tagName);
					tagTextView.setText(tagName);
				}

				tagEditDialog.dismiss();
			}
		});

		tagEditDialog.show();
	}

	// 저장 모드 설정 처리
	private void setupInsertMode() {
		listType = folderType;

		addFolderHeader();

		barTitleView.setText(getString(R.string.evvanex_page_save_item_text_3));
		listTitleView.setText(getString(R.string.evvanex_page_save_item_text_4));

		tagTextView.setText(saveItem.getTag());

		tagTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTagEditDialog();
			}
		});

		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Position 0 is the "create folder" header added by addFolderHeader, so only
				// positions above 0 are real folders.
				if (position > 0) {
					if (likeEnabled) {
						// Only one folder tap in insert mode starts an upload; likeEnabled is
						// set back to true only when the upload fails to start.
						likeEnabled = false; // 2번 클릭되는 것을 방지

						/* 비동기 데이터 업로드 처리를 함 */
						final FolderInfo folderInfo = (FolderInfo) adapterView.getItemAtPosition(position);
						final int guid = folderInfo.getMagazineId();

						startUpload(guid);

					}
				} else {
					showNewFolderDialog();
				}

			}
		});

		folderList.setAdapter(folderAdapter);
		resetAndLoad();
	}

	// 로드 초기화 처리
	private void resetAndLoad() {

		page = 1;
		loadFolders(page);
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.evvanex_page_item_save);

		tracker.setScreenName("EvvanexSaveItem");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		displayHelper = new ScreenHelper(appContext);

		saveItem = (ProductInfo) getIntent().getSerializableExtra("saveItem");

		try {
			// If reading fails, screenshot stays null and the insert preview shows no image.
			screenshot = MediaStore.Images.Media.getBitmap(getContentResolver(), displayHelper.createImageUri());
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// saveItem must arrive in the intent as "saveItem"; its mode decides which setup path
		// runs.
		saveMode = saveItem.getMode();

		setupViews();
	}

	@Override
	public void onBackPressed() {
		if (saveMode.equals("insert")) {
			finish();
		} else {
			finish();
		}
	}

}
