/*
 * Backs a grid of the people who liked a moment: one avatar cell per like, then one count cell.
 * getCount adds the count cell and also decides whether that cell acts as a more button, so
 * getView depends on getCount having run first. Avatar cells read display data from a properties
 * map keyed by uid, which setProperties must supply before likes are shown or the user's own like
 * is added. The more button opens CommentActivity with the moment and event ids set on the
 * adapter.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.news.NewsdActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.util.LogUtil2;

import java.util.ArrayList;
import java.util.Map;

public class PraiseListAdapter extends BaseAdapter {
	/**
	 * After setLikes this is a shallow copy of the caller's list; addLike and addSelfPraise append
	 * to it directly.
	 */
	private ArrayList<CommentListData.LikeEntity> likes = new ArrayList<CommentListData.LikeEntity>();
	private Map<String, Properties> propertiesMap;

	private Context context;
	/**
	 * Upper bound from setMaxCount; with hasMore set, the more button shows only while 0 <
	 * likes.size() < maxCount.
	 */
	private int maxCount = 0;
	private String eventId = null;
	private String momentId = null;
	private boolean hasMore = false;
    private String avatarEventId;
    private boolean showMoreButton = false;
	
	private static final int MAX_VISIBLE_COUNT = 5; 
	/**
	 * Cells added after the avatars; at 1 this is the single count cell.
	 */
	private int extraCount = 1;

	
	/**
	 * Valid only for avatar positions; the count cell sits at likes.size() and has no like behind
	 * it.
	 */
	@Override
	public Object getItem(int location) {
		return getLikeEntity(location);
	}

	public void removeLike(int location) {
		likes.remove(location);
        notifyDataSetChanged();
	}

	public ArrayList<CommentListData.LikeEntity> getLikes() {
		return likes;
	}

	public PraiseListAdapter(Context c, String avatarEventId) {
		this.context = c;
        this.avatarEventId = avatarEventId;
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setLikes(@NonNull ArrayList<CommentListData.LikeEntity> likeList) {
        if (null == likeList) {
            LogUtil2.error(PraiseListAdapter.class, "datasList not null");
        } else {
            // Cloning keeps later changes to the caller's list out of the adapter.
            this.likes = (ArrayList<CommentListData.LikeEntity>) likeList.clone();
            notifyDataSetChanged();
        }
	}
	
	public int getLikeCount() {
        if (likes == null) {
            return 0;
        } else {
            return likes.size();
        }
    }

	/**
	 * Does not notify the adapter; the caller refreshes afterward, as PraiseWidget.addLike does.
	 */
	public void addLike(@NonNull CommentListData.LikeEntity praiseData) {
        if (null == praiseData) {
            LogUtil2.error(PraiseListAdapter.class, "praiseData not null");
        } else {
            likes.add(praiseData);
        }
	}

	public void setProperties(Map<String, Properties> properties) {
        if (null == likes) {
            LogUtil2.error(PraiseListAdapter.class, "properties not null");
        } else {
            this.propertiesMap = properties;
        }
	}

	/**
	 * Appends a like for the logged-in user whose stored properties carry only the avatar;
	 * propertiesMap must already be set, since putSelfProperty writes into it.
	 */
	public void addSelfPraise() {
		CommentListData.LikeEntity praiseData = new CommentListData.LikeEntity();
		praiseData.setProperties(new CommentListData.LikeEntity.PropertiesEntity());
		praiseData.getProperties().setUid(MyApp.getResultUser().getUid());
		MyApp app = (MyApp) ((Activity) context).getApplication();
		Log.d("prise===", MyApp.getResultUser().getPartAvatar());
		Properties self = new Properties();
		self.setAvatar(MyApp.getResultUser().getPartAvatar());
		putSelfProperty(self);
		this.likes.add(praiseData);
		notifyDataSetChanged();
	}

	public void refreshItems() {
		for (int visibleItem = 0; visibleItem < this.getCount(); visibleItem++) {
		}
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * With hasMore the count cell is always present, even with no likes; without it, an empty list
	 * gives zero cells. Example: hasMore, maxCount 20 and 5 likes give 6 cells and a more button;
	 * 20 likes give 21 cells and no button.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if (likes != null) {
			if (hasMore) {
                if (likes.size() > 0 && likes.size() < maxCount) {
                    // showMoreButton is recomputed only here, so getView's count cell uses
                    // whatever the latest getCount call decided.
                    showMoreButton = true;
                } else {
                    showMoreButton = false;
                }

                 result = likes.size() + extraCount;
			} else {
				if (likes.size() > 0) {
					result = likes.size() + extraCount;
				}
			}
		}
        return result;

	}
	
	public CommentListData.LikeEntity getLikeEntity(int location) {
		return likes.get(location);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Both branches map the same way: below likes.size() is an avatar (1), equal to it is the
	 * count cell (2), beyond it is 0; while extraCount is 1, getCount never reaches type 0.
	 */
	@Override
	public int getItemViewType(int position){
		if(hasMore){
			if(position<likes.size()){
				return 1;
			}else if(position==likes.size()){
				return 2;
			}else{
				return 0;
			}
			
		}else{
			if(position<likes.size()){
				return 1;
			}else if(position==likes.size()){
				return 2;
			}else{
				return 0;
			}
		}
		
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if(convertView ==null){
			holder = new ViewHolder();
			
			
			// Type 0 creates no view, so the null convertView is returned.
			switch (type) {
			case 1:
                AvatarImageView tV = new AvatarImageView(parent
                        .getContext(), avatarEventId);
				convertView = tV;
				holder.avatarView  = tV;				
				convertView.setTag(holder);
				holder = (ViewHolder) convertView.getTag();
				if (parent.getContext() instanceof CommentTextView.ExitInterceptor) {
					holder.avatarView.setOnExitinputListener((CommentTextView.ExitInterceptor) parent
							.getContext());
				} else if (parent.getContext() instanceof MainActivity) {
					holder.avatarView
							.setOnExitinputListener(((MainActivity) parent
									.getContext()).dynamicFragment);
				}
				break;
				
			case 2:
				PraiseCountLayout p = new PraiseCountLayout(parent.getContext());
				convertView = p;
				holder.countLayout = p;
				convertView.setTag(holder);
				break;
				
			default:
				break;
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case 1:			
			// The avatar binds its like against the shared properties map.
			holder.avatarView.bind(likes.get(position), propertiesMap);
			// An ExitInterceptor parent context takes precedence over MainActivity's
			// dynamicFragment.
			if (parent.getContext() instanceof CommentTextView.ExitInterceptor) {
				holder.avatarView.setOnExitinputListener((CommentTextView.ExitInterceptor) parent
						.getContext());
			} else if (parent.getContext() instanceof MainActivity) {
				holder.avatarView
						.setOnExitinputListener(((MainActivity) parent
								.getContext()).dynamicFragment);
			}
			break;
		case 2:
			// Shows the number of loaded likes, not maxCount.
			holder.countLayout.setText(likes.size()+"");
			if(showMoreButton){
                holder.countLayout.showPlaceholder();
				holder.countLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								CommentActivity.class);
						intent.putExtra("CommentActivity_MOMENT_ID",
								momentId);
						intent.putExtra("CommentActivity_EVENT_ID", eventId);
						// The host is flagged to reload when it resumes, before CommentActivity
						// starts.
						if (context instanceof MainActivity) {
							((MainActivity) context).dynamicFragment.needReloadOnResume = true;

						} else if (context instanceof NewsdActivity) {
							((NewsdActivity) context).needsRefresh = true;
						}
						context.startActivity(intent);
					}
                });
			}
			break;
		default:
			break;
		}
		return convertView;
	}
	
	
	static class ViewHolder{
		AvatarImageView avatarView  = null;
		PraiseCountLayout countLayout = null;
	}

    //保存当前用户的properties
    public void putSelfProperty(Properties properties) {
        // Needs the map from setProperties, since this put fails without one; it replaces any
        // earlier entry for the logged-in uid.
        propertiesMap.put(MyApp.getResultUser().getUid(), properties);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
