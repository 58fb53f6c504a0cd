/*
 * Shows one user's folders in a grid whose header holds the folder count and a button that opens
 * the folder dialog, loading folders from the server twenty at a time. refresh resets paging and
 * asks for page 1, and handleResult clears the adapter for page 1 before adding rows. onScroll
 * asks for later pages once the end of the grid is visible. The endReached flag is set while a
 * request runs and is cleared only when a non-empty page comes back, so scrolling cannot overlap
 * requests and an empty page stops paging. The grid reloads on every resume and after the dialog
 * reports success.
 */
package com.evvanex.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.loopj.android.http.RequestParams;
import com.evvanex.android.GlobalApplication;
import com.evvanex.android.R;
import com.evvanex.android.activity.BaseFragment;
import com.evvanex.android.activity.folder.FolderRegDialog;
import com.evvanex.android.adapter.MagazineFolderAdapter;
import com.evvanex.android.api.FolderApi;
import com.evvanex.android.model.FolderInfo;
import com.evvanex.android.util.CountFormatter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFolderFragment extends BaseFragment implements AbsListView.OnScrollListener {
	
	private MagazineFolderAdapter folderAdapter;

	private static View folderView;
	private LinearLayout folderListLayout;
	private GridViewWithHeaderAndFooter folderGrid;
	private LinearLayout noneFolderLayout;
	
	private static TextView folderCountText;
	
	private static View folderHeaderView;
	
	private static TextView folderSetButton;
	
	private boolean endReached;
	
	private FolderRegDialog folderSetDialog;

	private RequestParams requestParams;
	
	// 페이지 관리를 위한 변수
	private final int pageSize = 20;
	private int page = 1;		// 처음 페이지 설정
	private int loadThreshold = pageSize; // 최초 20개까지 로딩
	
	/**
	 * Builds the request for one page from the page number, the page size as the limit, and the
	 * inherited userId as the user whose folders are listed.
	 */
	private RequestParams buildParams(int page) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", pageSize);
		params.put("target_user_id", userId);
		return params;
	}
	
	/**
	 * Merges one page into the adapter. Page 1 clears it first, so a refresh replaces the rows
	 * instead of appending. Only a refresh switches between the list and the empty layout. A later
	 * page that comes back empty leaves the visible layout as it is but still stops paging.
	 */
	private void handleResult(int page, boolean isRefresh, JSONArray response) {

		if (page == 1) {
			folderAdapter.clear();
		}

		int resCount = response.length();

		if (resCount > 0) { // 응답 성공

			// UI 초기화
			if (isRefresh) {
				folderListLayout.setVisibility(View.VISIBLE);
				noneFolderLayout.setVisibility(View.GONE);
			}

			// A row that fails to parse is logged and skipped, and the rest of the page is still
			// added.
			for (int i = 0; i < resCount; i++) {
				try {
					JSONObject json = response.getJSONObject(i);
					folderAdapter.addFromJson(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Turns paging back on, because loadFolders set this flag to true for the length of
			// the request.
			endReached = false;

		} else { // 응답 실패시

			if (isRefresh) {
				folderListLayout.setVisibility(View.GONE);
				noneFolderLayout.setVisibility(View.VISIBLE);
			}

			endReached = true;
		}
	}

	/*
	 * 리스트 상단 데이터 바인딩
	 */
	private void initHeader() {

		// Inflated without a parent so it can be handed to addHeaderView, which means createView
		// has to call this before it calls addHeaderView.
		folderHeaderView = hostActivity.getLayoutInflater().inflate(R.layout.my_folder_header, null);
		
		folderCountText = (TextView) folderHeaderView.findViewById(R.id.myFolderCount);
		
		folderSetButton = (TextView) folderHeaderView.findViewById(R.id.myFolderSetBtn);
		
		// A stored count that is empty shows 0. Any other value is parsed as a long and formatted,
		// so a stored "1234" goes through CountFormatter.format(1234L). A value that is not a
		// number throws from parseLong.
		if(GlobalApplication.getUserProfileFolderCount(prefs).equals("") ||
				GlobalApplication.getUserProfileFolderCount(prefs).isEmpty()) {
			
			folderCountText.setText("0");
			
		} else {
		
			folderCountText.setText(CountFormatter.format(Long.parseLong(GlobalApplication.getUserProfileFolderCount(prefs))));
		
		}
		
		folderSetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showFolderSetDialog();

			}

		});

	}
	
	/*
	 * 폴더 설정 다이얼로그
	 */
	private void showFolderSetDialog() {

		// hostActivity is read again from getActivity() so the dialog is built on the activity
		// that is attached now.
		hostActivity = getActivity();
		
		folderSetDialog = new FolderRegDialog(hostActivity, new FolderRegDialog.FolderRegCallback() {

			public void onResult(boolean success) {

				// Only a successful result reloads the grid and the count, and the dialog is
				// dismissed in either case.
				if(success) {
					
					refresh();
				}
				
				folderSetDialog.dismiss();
	
			}

		});

		folderSetDialog.show();

		
	}

	/**
	 * Resets paging to page 1 with a threshold of one page, then reloads as a refresh so the list
	 * and empty layouts are updated. The header count is re-bound only once initHeader has created
	 * its text view.
	 */
	private void refresh() {

		page = 1;		// 처음 페이지 설정
		loadThreshold = pageSize; // 최초 20개까지 로딩
		loadFolders(1, true);
		
		if(folderCountText != null) {
			bindProfileCount(folderCountText, "folder");
		}
		
	}

	/**
	 * 이벤트 등록
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			
			// Shows the row's fade overlay as touch feedback and hides it again 300 ms later
			// through a Handler on the calling thread.
			if(position < folderAdapter.getCount()) {
				view.findViewById(R.id.fadeLayout).setVisibility(View.VISIBLE);
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						view.findViewById(R.id.fadeLayout).setVisibility(View.GONE);
					}
				}, 300);
				
			}
			
			FolderInfo item = (FolderInfo) parent.getItemAtPosition(position+3);
				
			// Opens the folder's item screen with its id and name, using request code 201.
			Intent folderIntent = new Intent(hostActivity, MyItem.class);
			folderIntent.putExtra("folderId", item.getMagazineId());
			folderIntent.putExtra("folderName", item.getMagazineName());

			startActivityForResult(folderIntent, 201);
			
		}
		
	};
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		folderView = inflater.inflate(R.layout.my_folder, null);
		
		initHeader();
		
		folderListLayout = (LinearLayout) folderView.findViewById(R.id.myFolderListLayout);
		folderGrid = (GridViewWithHeaderAndFooter) folderView.findViewById(R.id.myFolderList);
		noneFolderLayout = (LinearLayout) folderView.findViewById(R.id.noneMyFolderLayout);
		
		// The header is added before initList sets the adapter.
		folderGrid.addHeaderView(folderHeaderView);
		
		initList();

		return folderView;

	}

	/**
	 * endReached is set before the request so onScroll sends nothing more until handleResult runs,
	 * and the adapter is notified after the page has been merged.
	 */
	public void loadFolders(final int page, final boolean isRefresh) {
		requestParams = buildParams(page);
		endReached = true;

		FolderApi folderApi = new FolderApi(hostActivity, requestParams,
				"getFolderList", new FolderApi.ApiCallback() {

					@Override
					public void serverCallback(JSONArray response) {
						handleResult(page, isRefresh, response);
						folderAdapter.notifyDataSetChanged();
					}
				});
		folderApi.exec();
	}

	public void initList() {
		
		folderAdapter = new MagazineFolderAdapter(hostActivity);
		
		folderGrid.setOnScrollListener(this);
		folderGrid.setOnItemClickListener(itemClickListener);
		folderGrid.setAdapter(folderAdapter);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True when the last row is visible. With 20 items and 8 visible, any firstVisibleItem of
		// 12 or more qualifies, and an empty grid never does.
		if ((firstVisibleItem >= totalItemCount - visibleItemCount)
				&& (totalItemCount != 0)) {

			if (endReached == false) {
				// The threshold grows by one page for each request. Page 2 is asked for once
				// totalItemCount reaches 20, and page 3 once it reaches 40.
				if(totalItemCount >= loadThreshold) {
				
					page++;
					loadThreshold += pageSize;
					loadFolders(page, false);
				
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports start to Google Analytics, and onStop reports the matching stop.
		GoogleAnalytics.getInstance(hostActivity).reportActivityStart(hostActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(hostActivity).reportActivityStop(hostActivity);
	}

}
