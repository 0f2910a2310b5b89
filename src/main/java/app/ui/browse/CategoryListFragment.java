/*
 * Shows a paged grid of categories, three per row, with null ad placeholders and a loading footer,
 * and filters the shown categories as the user types in search. Pages arrive through
 * loadCategories, are merged by appendItems and shown by setupAdapter, which creates the adapter
 * once and later only refreshes it. Scroll-triggered loads are queued one at a time under
 * loadMorePending until an empty page sets endReached. Tapping a category starts SongByCatActivity
 * with its type, id and name, and errors with no items shown display a retry layout.
 */
package app.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.R;
import com.lanvolia.romantic.SongByCatActivity;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;
import app.ui.adapter.CategoryAdapter2;
import app.ui.task.FetchCategoriesTask;
import app.ui.listener.CategoriesCallback;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Category;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment {
	
	private RecyclerView recyclerView;
	private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    
	private GridLayoutManager layoutManager;
	
	private String errorMessage;
	
	/**
	 * Categories plus null entries marking ad slots; this is the list the adapter is built from.
	 */
	private ArrayList<Category> items;
	/**
	 * Real categories only; its size against the server total detects the final page.
	 */
	private ArrayList<Category> loadedItems;
    private CategoryAdapter2 adapter;

    /**
     * Next page to request, advanced only after a non-empty page.
     */
    private int page = 1;
    private Boolean endReached = false;
    /**
     * Set on the first scroll load and never reset, switching setupAdapter to refresh-only.
     */
    private Boolean loadingMore = false;
    private Boolean loadMorePending = false;
    
    ApiClient musicApiHelper;

    /**
     * Kept so the query listener can check whether the search field is expanded.
     */
    private SearchView searchView;

    private NativeAdsManager nativeAdsManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);		
        
        musicApiHelper = new ApiClient(getActivity(), new ItemClickListener2() {            
			
			@Override
			public void onClick(int position, String name) {
				try {
					// Category id and name come from the adapter at the tapped position; any
					// exception while building or starting the intent is printed and swallowed.
					Intent intent = new Intent(getActivity(), SongByCatActivity.class);
					intent.putExtra("type", getString(R.string.categories));
					intent.putExtra("id", adapter.getItem(position).getId());
					intent.putExtra("name", adapter.getItem(position).getName());

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
		items = new ArrayList<Category>();
		loadedItems = new ArrayList<Category>();
		
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
		
		layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
            public int getSpanSize(int position) {
               // view types from 1000 up and the footer take the full row
               if(adapter.getItemViewType(position) < 1000
           			   && ! adapter.isFooter(position)) {
            	   return 1;
               }
               return layoutManager.getSpanCount(); 
            }
        });
		
		
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Each tapped position is forwarded to the ApiClient built with the listener
				// above.
				musicApiHelper.openItem(position, "");
			}
		}));
		
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			
			@Override
			public void onLoadMore(int page, int total) {
				// After the end, each trigger hides the footer again instead of requesting.
				if(endReached) {
                	adapter.hideLoadingFooter();
				} else {
					if(! loadMorePending) {
						loadMorePending = true;
						// A zero-delay post runs the load after this scroll callback returns, with
						// loadingMore set first.
						Handler handler = new Handler();
		            	handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
				        		loadingMore = true;
				        		loadCategories();
							}
						}, 0);
					}
				}
			}
		});
		
		loadCategories();
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	
	/**
	 * Appends a page and inserts a null ad slot after every nativeAdInterval categories since the
	 * last null. Example with interval 2 and total 4: a and b give [a,b,null]; the last page c and
	 * d runs to 2 at d, but d is the final category of the final page, so the result is
	 * [a,b,null,c,d].
	 */
	private void appendItems(ArrayList<Category> newItems, int total) {
    	
		loadedItems.addAll(newItems);
    	
    	for (int j = 0; j < newItems.size(); j++) {					
			items.add(newItems.get(j));
			
			if(AppConfig.nativeAdsEnabled) {
				// a null entry marks a slot for a native ad
				int indexOfLastNull = items.lastIndexOf(null);
				
				if((items.size() - (indexOfLastNull + 1)) % AppConfig.nativeAdInterval == 0) {
					if(newItems.size() - 1 == j && loadedItems.size() == total) {
						
					} else {
						items.add(null);
					}
				}
			}
		}
    }
    
    
    /**
     * Fetches the current page when online; otherwise shows the no-connection state and clears
     * loadMorePending.
     */
    private void loadCategories() {
    	        
        if(musicApiHelper.isNetworkAvailable()){
            FetchCategoriesTask fetchCategoriesTask =  new FetchCategoriesTask(new CategoriesCallback() {

                @Override
                public void onEnd(String success, String result, String message,
                          ArrayList<Category> categories, int total) {
                	// getString needs an attached fragment, so responses after detaching are
                	// ignored.
                	if(getActivity() == null) {
                		return;
                	}
                    if (success.equals("1")) {
                        if (result.equals("-1")) {
                            musicApiHelper.showErrorDialog(
                                    getString(R.string.error_unauth_access),
                                    message);
                        } else if (categories.size() != 0) {
                        	                        	
                        	appendItems(categories, total);
                        	
                            page++;
                            setupAdapter();
                        }else{
                        	// adapter is null if the first page is empty; the exception is printed
                        	// and ignored.
                        	try {
                        		adapter.hideLoadingFooter();
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                        	endReached = true;
                        	errorMessage = getString(R.string.err_no_cat_found);
                        	// Only visible when no categories are listed yet.
                        	updateEmptyState();
                        }
                    } else {
                    	errorMessage = getString(R.string.err_server);
                    	updateEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);

                    // Cleared after every response so the next scroll can load.
                    loadMorePending = false;
                    
                }

                @Override
                public void onStart() {
                	// Spinner only for the first load; later pages use the footer.
                	if(items.size() == 0) {
                		emptyContainer.setVisibility(View.GONE);
                		recyclerView.setVisibility(View.GONE);
                		progressBar.setVisibility(View.VISIBLE);
                	}
                }
            }	, musicApiHelper.buildRequest("cat_list", page,"","","","","","","","","","","","","","","", null));
            
            fetchCategoriesTask.execute(String.valueOf(page));
        }else{
        	errorMessage = getString(R.string.err_internet_not_conn);
        	updateEmptyState();
        	loadMorePending = false;
        }
    }
    
    /**
     * Requests native ads when enabled: AdMob delivers ads one by one, any other network value
     * uses the Facebook manager; load errors are ignored.
     */
    private void loadAds() {
    	
    	if(AppConfig.nativeAdsEnabled) {    		
    		if(AppConfig.adNetwork.equals("admob")) {
    			AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
    			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
    				
    				@Override
    				public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
    					adapter.addAdmobNativeAd(nativeAd);
    			    }

    			});
    			
    			builder.withAdListener(new AdListener() {
    			    @Override
    			    public void onAdFailedToLoad(int errorCode) {
    			       
    			    }
    			});
    			// Five ads requested in one call.
    			builder.build().loadAds(new AdRequest.Builder().build(), 5);
    		} else {
    			nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
    			nativeAdsManager.setListener(new NativeAdsManager.Listener() {
    				
    				@Override
    				public void onAdsLoaded() {
    					adapter.setFacebookNativeAdsManager(nativeAdsManager);
    				}
    				
    				@Override
    				public void onAdError(AdError adError) {
    					
    				}
    			});
    			nativeAdsManager.loadAds();
    		}
		}
    }

    /**
     * First page: request ads, create the adapter and update visibility; scroll loads only notify
     * the adapter.
     */
    private void setupAdapter() {
        
        if (!loadingMore) {
        	loadAds();
        	
            adapter =
                    new CategoryAdapter2(
                    		getActivity(), items);
            recyclerView.setAdapter(adapter);
            
            updateEmptyState();
        }else{
            adapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Grid when items is non-empty; otherwise an error layout picked by matching errorMessage.
     */
    public void updateEmptyState() {

        if (items.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;

            // Must match the strings loadCategories assigns.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
            	emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            	emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
            	emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = (TextView) emptyLayout
                    .findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);

            View bt = emptyLayout.findViewById(R.id.btn_empty_try);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retries the same page, since page only advances on success.
                    loadCategories();
                }
            });

            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public void onDestroy() {
    	// Releases native ads before the fragment is destroyed; adapter is null if nothing loaded.
    	if(adapter != null) {
    		adapter.destroyNativeAds();
    	}
    	super.onDestroy();
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears inherited items so only the search action remains.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(queryListener);
    }
    
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting is not handled here; false leaves it to SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
			// Filters only once the adapter exists and the search field is expanded; true marks
			// each change as handled.
			if(adapter != null) {
				if(! searchView.isIconified()){		
					adapter.getItemFilter().filter(query);
					adapter.notifyDataSetChanged();
				}
			}
            return true;
        }
    };
}
