/*
 * Holds one scenic area record. AreaFilterResponse fills it with Gson, which maps JSON keys onto
 * fields of the same name, so renaming a field breaks parsing of that key. AreaFilterAdapter reads
 * the name, image, favorite flag and id. The nested VoiceEntity holds an audio file URL and its
 * list of named segments.
 */
package com.talvano.audioguide.activity.areaFilter.mode;

import java.util.List;

/**
 * 景区详细信息
 */
public class AreaInfo {

	/**
	 * The yes/no flags in this class are ints and not booleans. The adapter reads is_favorite as 0
	 * for no and any other value for yes.
	 */
	private int is_purchased;
	/**
	 * A URL passed straight to ImageLoader for the row image.
	 */
	private String primary_image;
	private VoiceEntity voice;
	private List<String> image_array;
	private String address;
	private int is_favorite;
	/**
	 * Kept as text, so callers parse it themselves when they need a number.
	 */
	private String star;
	private int is_limited_free;
	private String description;
	/**
	 * Kept as text. CommentActivity shows its own price value after a yen sign.
	 */
	private String price;
	private int is_hot;
	private String name;
	/**
	 * The adapter passes the row position to the activity, not this id.
	 */
	private int id;

	public void setPrimary_image(String primary_image) {
		this.primary_image = primary_image;
	}

	public void setVoice(VoiceEntity voice) {
		this.voice = voice;
	}

	public void setImage_array(List<String> image_array) {
		this.image_array = image_array;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setIs_limited_free(int is_limited_free) {
		this.is_limited_free = is_limited_free;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_purchased(int is_purchased) {
		this.is_purchased = is_purchased;
	}

	public String getPrimary_image() {
		return primary_image;
	}

	public VoiceEntity getVoice() {
		return voice;
	}

	public List<String> getImage_array() {
		return image_array;
	}

	public String getAddress() {
		return address;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public String getStar() {
		return star;
	}

	public int getIs_limited_free() {
		return is_limited_free;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getIs_purchased() {
		return is_purchased;
	}

	/**
	 * Inner class, not static, so each instance belongs to an AreaInfo instance.
	 */
	public class VoiceEntity {

		private String file_url;
		/**
		 * Parts of the audio file, each with a name and an interval. The interval is kept as text
		 * and not parsed here.
		 */
		private List<Segment_arrayEntity> segment_array;
		private int id;

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

		public void setSegment_array(List<Segment_arrayEntity> segment_array) {
			this.segment_array = segment_array;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getFile_url() {
			return file_url;
		}

		public List<Segment_arrayEntity> getSegment_array() {
			return segment_array;
		}

		public int getId() {
			return id;
		}

		public class Segment_arrayEntity {

			private String name;
			private String interval;
			private int id;

			public void setName(String name) {
				this.name = name;
			}

			public void setInterval(String interval) {
				this.interval = interval;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public String getInterval() {
				return interval;
			}

			public int getId() {
				return id;
			}

		}
	}

}
