/*
 * Gson deserializes one attraction entry into this class, and HomeResponse uses it for entries at
 * even positions in the attraction array. Gson matches JSON keys to fields by name, so each
 * snake_case field name must match the server's key exactly; renaming a field leaves it at its
 * default without any error. Keys missing from the JSON leave object fields null and int fields 0.
 * The nested audio types hold the trial clip and the full recording with its segments.
 */
package com.talvano.audioguide.activity.home.mode;

import java.util.List;

public class HomeChildLeftInfo{
	private String primary_image;//列表标签图

	/**
	 * Image URLs; this is null, not an empty list, when the entry has no images key.
	 */
	private List<String> images;

	private String address;

	/**
	 * This and the other 0/1 flags arrive as ints, so callers compare them against 1 rather than
	 * treating them as booleans; a missing flag reads as 0, the same as "no".
	 */
	private int is_favorite;//是否收藏 是 1  否0

	/**
	 * Kept as a String, so any numeric use needs parsing by the caller.
	 */
	private String star;//分星

	private int is_limited_free;//是否为限免商品 是 1  否0

	/**
	 * Null when the entry carries no free_voice object, so check it before reading file_url.
	 */
	private Free_voiceEntity free_voice;

	private String description; //简述

	private String route_image;

	private int price;//价格

	private int is_hot;//是否为热门 是 1  否0

	private Paid_voiceEntity paid_voice; //付费音频

	private String name;  //景点名字

	/**
	 * Also 0 when the key is absent, which cannot be told apart from an id that really is 0.
	 */
	private int id;//景点id

	private int is_purchased;//是否购买 是 1  否0

	public void setPrimary_image(String primary_image) {
		this.primary_image = primary_image;
	}

	public void setImages(List<String> images) {
		this.images = images;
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

	public void setFree_voice(Free_voiceEntity free_voice) {
		this.free_voice = free_voice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRoute_image(String route_image) {
		this.route_image = route_image;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public void setPaid_voice(Paid_voiceEntity paid_voice) {
		this.paid_voice = paid_voice;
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

	public List<String> getImages() {
		return images;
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

	public Free_voiceEntity getFree_voice() {
		return free_voice;
	}

	public String getDescription() {
		return description;
	}

	public String getRoute_image() {
		return route_image;
	}

	public int getPrice() {
		return price;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public Paid_voiceEntity getPaid_voice() {
		return paid_voice;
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

	public  class Free_voiceEntity {
		private String file_url;//试听音频文件

		private int id;//景点试听音频id

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getFile_url() {
			return file_url;
		}

		public int getId() {
			return id;
		}

	}

	/**
	 * Holds the full recording plus its split segments; segment_array may be null or empty.
	 */
	public  class Paid_voiceEntity {
		private List<Segment_arrayEntity> segment_array;

		private String file_url;//完整音频文件

		private int id;//景点完整音频id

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

		public  class Segment_arrayEntity {
			private String name;//分割音频名字

			/**
			 * Start and end are kept together in one unparsed String, and splitting them is left
			 * to the caller.
			 */
			private String interval;//分割音频起始时间和截止时间

			private int id;//分割音频id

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
