/*
 * Shows a paged grid of artists fetched from a server, three per row, with null placeholder
 * entries mixed in for native ads and a loading footer. onCreateView builds the ApiClient, the
 * grid and its listeners, then requests page one. Each response goes through appendItems and then
 * setupAdapter, which creates the adapter on the first page and only refreshes it after that.
 * Scrolling near the end queues further loads until an empty page sets endReached. loadMorePending
 * keeps scroll-triggered loads from overlapping. With nothing to show, the grid is swapped for an
 * error layout with a retry button, and a submitted search opens a separate search screen over
 * this one.
 */
package app.ui.browse;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.MainActivity;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;
import app.ui.adapter.ArtistAdapter;
import app.ui.task.FetchArtistsTask;
import app.ui.listener.ArtistsCallback;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistListFragment extends Fragment {
	
	private RecyclerView recyclerView;
	private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    
	private GridLayoutManager layoutManager;
	
	private String errorMessage;
	
	/**
	 * List handed to the adapter: artists in arrival order plus null entries marking ad slots.
	 */
	private ArrayList<Artist> items;
	/**
	 * Only the real artists received so far; its size is compared with the server's total to
	 * recognise the final page.
	 */
	private ArrayList<Artist> loadedItems;
    private ArtistAdapter adapter;

    /**
     * Next page to request; it advances only after a non-empty page, so a retry after a failure
     * asks for the same page again.
     */
    private int page = 1;
    private Boolean endReached = false;
    /**
     * Set by the first scroll-triggered load and never cleared, so every later response refreshes
     * the existing adapter instead of replacing it.
     */
    private Boolean loadingMore = false;
    /**
     * True from the moment a scroll load is queued until its response arrives or the offline check
     * fails; further triggers in between are dropped.
     */
    private Boolean loadMorePending = false;
    
    ApiClient musicApiHelper;
    
    private NativeAdsManager nativeAdsManager;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);		
        
        // The ApiClient is built with the listener that opens an artist's albums; taps reach the
        // ApiClient through openItem further down.
        musicApiHelper = new ApiClient(getActivity(), new ItemClickListener2() {            
			
			@Override
			public void onClick(int position, String name) {
                Fragment fragment = new ArtistAlbumsFragment();
				Bundle args = new Bundle();
	            // The position indexes items, which holds null ad slots, so a tap that maps to an
	            // ad slot or the footer is not passed on.
	            args.putSerializable("item", (Serializable) items.get(position));
	            fragment.setArguments(args);
				
	            FragmentTransaction ft = getFragmentManager().beginTransaction();
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	            // Hides this screen rather than removing it, so the back stack entry added below can
	            // show it again.
	            ft.hide(ArtistListFragment.this);
	            ft.add(R.id.fragment, fragment, getString(R.string.albums));
	            ft.addToBackStack(getString(R.string.albums));
	            ft.commit();
	            
	            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
              	             
			}
		});
        
		items = new ArrayList<Artist>();
		loadedItems = new ArrayList<Artist>();
		
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
		
		// Three columns; the span lookup below lets ad rows and the footer fill a whole row.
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
				if(adapter.getItemViewType(position) >= 1000 || adapter.isFooter(position)) {
					return;
				}
				// Only artist rows get here; the position is forwarded to the ApiClient built with
				// the listener above.
				musicApiHelper.openItem(position, "");
			}
		}));
		
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			
			@Override
			public void onLoadMore(int page, int total) {
				
				// Once an empty page has set endReached, load-more triggers are ignored.
				if(! endReached) {
					if(! loadMorePending) {
						loadMorePending = true;
						// Posting with no delay runs the load on this thread's message queue after
						// the scroll callback returns; loadingMore is set first so setupAdapter
						// refreshes rather than rebuilds.
						Handler handler = new Handler();
		            	handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
				        		loadingMore = true;
				        		loadArtists();
							}
						}, 0);
					}
				}
			}
		});
		
		loadArtists();
		setHasOptionsMenu(true);
		
		return rootView;
	}
    
    /**
     * Adds a page and inserts a null ad slot after every nativeAdInterval artists, counting from
     * the last null. Example with interval 3: A makes the run 1, B makes it 2, C makes it 3, so
     * null follows, giving [A,B,C,null]. D then counts 5 - (3 + 1) = 1. With no null yet,
     * lastIndexOf gives -1, so the run is the whole list.
     */
    private void appendItems(ArrayList<Artist> newItems, int total) {
    	
		loadedItems.addAll(newItems);
    	
    	for (int j = 0; j < newItems.size(); j++) {					
			items.add(newItems.get(j));
			
			if(AppConfig.nativeAdsEnabled) {
				// a null entry marks a slot for a native ad
				int indexOfLastNull = items.lastIndexOf(null);
				
				if((items.size() - (indexOfLastNull + 1)) % AppConfig.nativeAdInterval == 0) {
					// loadedItems already includes this page, so this holds only for the last
					// artist once all total artists are loaded; no trailing ad slot is added
					// there.
					if(newItems.size() - 1 == j && loadedItems.size() == total) {
						
					} else {
						items.add(null);
					}
				}
			}
		}
    }
    
    
    /**
     * Requests the current page when the network is available and routes the outcome to the list,
     * the empty state and the paging flags.
     */
    private void loadArtists() {
    	       
        if(musicApiHelper.isNetworkAvailable()){
            FetchArtistsTask fetchArtistsTask =  new FetchArtistsTask(new ArtistsCallback() {

                @Override
                public void onEnd(String success, String result, String message,
                          ArrayList<Artist> artists, int total) {
                	// A detached fragment would make getString throw IllegalStateException, so
                	// late responses are dropped.
                	if(getActivity() == null) {
                		return;
                	}
                    // A success of "1" with result "-1" only shows the unauthorized-access dialog;
                    // the list and page stay as they were.
                    if (success.equals("1")) {
                        if (result.equals("-1")) {
                            musicApiHelper.showErrorDialog(
                                    getString(R.string.error_unauth_access),
                                    message);
                        } else if (artists.size() != 0) {
                        	                        	
                        	appendItems(artists, total);
                        	
                            page++;
                            setupAdapter();
                        }else{
                        	endReached = true;
                        	errorMessage = getString(R.string.err_no_artist_found);
                        	
                        	// adapter is still null when the very first page comes back empty; the
                        	// exception is printed and ignored.
                        	try {
                            	adapter.hideLoadingFooter();
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                        	
                        	// This changes the screen only when items is empty; after earlier
                        	// pages the grid stays and the message is not shown.
                        	updateEmptyState();
                        }
                    } else {
                    	errorMessage = getString(R.string.err_server);
                    	updateEmptyState();
                    }
                    // Hidden after every response, whatever its outcome.
                    progressBar.setVisibility(View.GONE);

                    loadMorePending = false;
                    
                }

                @Override
                public void onStart() {
                	// The full-screen spinner appears only while nothing is listed; later pages
                	// rely on the adapter's footer.
                	if(items.size() == 0) {
                		emptyContainer.setVisibility(View.GONE);
                		recyclerView.setVisibility(View.GONE);
                		progressBar.setVisibility(View.VISIBLE);
                	}
                }
            }	, musicApiHelper.buildRequest("artist_list", page,"","","","","","","","","","","","","","","", null));
            
            fetchArtistsTask.execute(String.valueOf(page));
        }else{
        	// Offline also clears loadMorePending, so a later scroll can try again.
        	errorMessage = getString(R.string.err_internet_not_conn);
        	updateEmptyState();
        	loadMorePending = false;
        }
    }
    
    /**
     * Requests native ads from the configured network when ads are enabled; the listeners read the
     * adapter field when they fire, not when they are registered.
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
    			// Asks AdMob for five native ads; each one that loads is handed to the adapter
    			// separately.
    			builder.build().loadAds(new AdRequest.Builder().build(), 5);
    		} else {
    			// Any adNetwork value other than "admob" uses the Facebook manager, which also
    			// requests five ads and hands over the whole manager once they load.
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
     * Runs after each non-empty page: the first load requests ads and creates the adapter, while
     * scroll loads only notify the existing one.
     */
    private void setupAdapter() {
        
        if (!loadingMore) {
        	loadAds();
        	
            adapter =
                    new ArtistAdapter(
                     getActivity(), items);
            recyclerView.setAdapter(adapter);
            
            updateEmptyState();
        }else{
            adapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Shows the grid when items holds anything; otherwise rebuilds the empty container from
     * errorMessage with a retry button.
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

            // The layout is chosen by comparing the message with the three strings loadArtists
            // assigns, so these must stay in step.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
            // Retry calls loadArtists for the same page, since page was not advanced on failure.
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadArtists();
                }
            });

            emptyContainer.addView(emptyLayout);
        }
    }
    
    @Override
    public void onDestroy() {
    	// adapter is null if no page ever loaded.
    	if(adapter != null) {
    		adapter.destroyNativeAds();
    	}
    	super.onDestroy();
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Existing items are cleared first, so the menu holds only the search action.
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }
    
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves typing to SearchView's default handling.
			return false;
		}
		
		@Override
		public boolean onQueryTextSubmit(String query) {			
			// Spaces are encoded as %20 before the query is stored in the static AppConfig field.
			query = query.replace(" ", "%20");
			
			AppConfig.searchQuery = query;
			
			SearchArtistFragment artistsByNameFragment = new SearchArtistFragment();

            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(ArtistListFragment.this);
            ft.add(R.id.fragment, artistsByNameFragment, getString(R.string.search_artist));
            ft.addToBackStack(getString(R.string.search_artist));
            ft.commit();
            
			// true marks the submit as handled.
			return true;
		}
	};
}
