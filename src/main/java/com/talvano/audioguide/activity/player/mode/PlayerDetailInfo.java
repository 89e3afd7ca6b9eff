/*
 * Holds one item's detail record: top-level descriptive fields plus nested groups for comments
 * with their users, an associated order, and a voice file split into segments. Every member is a
 * private field with a getter and a setter. The nested types are non-static inner classes, so each
 * instance belongs to an enclosing outer instance. CommentsAdapter reads
 * Comment_arrayEntity.getDescription for its rows.
 */
package com.talvano.audioguide.activity.player.mode;

import java.util.List;

public class PlayerDetailInfo {
	/**
	 * This field is null until set, so code that reaches comment_array has to check both this
	 * field and the list.
	 */
	private CommentsEntity comments;
	/**
	 * getImage_array returns this list itself, so a caller's changes to it show up here.
	 */
	private List<String> image_array;
	/**
	 * The rating and, below, the price are held as strings, so any arithmetic needs parsing by the
	 * caller.
	 */
	private String star;
	/**
	 * The is_ flags are ints, not booleans, and an unset flag reads as 0.
	 */
	private int is_hot;
	private String address;
	private int id;
	private String primary_image;
	private String description;
	private int error;
	private int is_purchased;
	private String price;
	private Associated_orderEntity associated_order;
	private int is_limited_free;
	private String name;
	private int is_favorite;
	/**
	 * Holds the file URL and the segment list, and is null until set.
	 */
	private VoiceEntity voice;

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

	public void setComments(CommentsEntity comments) {
		this.comments = comments;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setAssociated_order(Associated_orderEntity associated_order) {
		this.associated_order = associated_order;
	}

	public void setIs_limited_free(int is_limited_free) {
		this.is_limited_free = is_limited_free;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setError(int error) {
		this.error = error;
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

	public CommentsEntity getComments() {
		return comments;
	}

	public String getStar() {
		return star;
	}

	public Associated_orderEntity getAssociated_order() {
		return associated_order;
	}

	public int getIs_limited_free() {
		return is_limited_free;
	}

	public String getDescription() {
		return description;
	}

	public int getError() {
		return error;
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
	 * Because this is an inner class, creating one in code needs an outer instance, as in
	 * detail.new CommentsEntity(). User_arrayEntity and Comment_arrayEntity in turn each need an
	 * enclosing CommentsEntity.
	 */
	public class CommentsEntity {
		private int exhausted;
		private List<User_arrayEntity> user_array;
		/**
		 * Each entry supplies one row of CommentsAdapter.
		 */
		private List<Comment_arrayEntity> comment_array;

		public void setUser_array(List<User_arrayEntity> user_array) {
			this.user_array = user_array;
		}

		public void setExhausted(int exhausted) {
			this.exhausted = exhausted;
		}

		public void setComment_array(List<Comment_arrayEntity> comment_array) {
			this.comment_array = comment_array;
		}

		public List<User_arrayEntity> getUser_array() {
			return user_array;
		}

		public int getExhausted() {
			return exhausted;
		}

		public List<Comment_arrayEntity> getComment_array() {
			return comment_array;
		}

		/**
		 * A user record whose fields are all strings except the int id.
		 */
		public class User_arrayEntity {
			private String birthday;
			private String display_name;
			private String avatar_url;
			private String zone;
			private String contact;
			private String sex;
			private String phone;
			private String email;
			private String location;
			private int id;

			public void setBirthday(String birthday) {
				this.birthday = birthday;
			}

			public void setAvatar_url(String avatar_url) {
				this.avatar_url = avatar_url;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public void setZone(String zone) {
				this.zone = zone;
			}

			public void setContact(String contact) {
				this.contact = contact;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public void setLocation(String location) {
				this.location = location;
			}

			public void setId(int id) {
				this.id = id;
			}

			public void setDisplay_name(String display_name) {
				this.display_name = display_name;
			}

			public void setEmail(String email) {
				this.email = email;
			}

			public String getBirthday() {
				return birthday;
			}

			public String getAvatar_url() {
				return avatar_url;
			}

			public String getPhone() {
				return phone;
			}

			public String getZone() {
				return zone;
			}

			public String getContact() {
				return contact;
			}

			public String getSex() {
				return sex;
			}

			public String getLocation() {
				return location;
			}

			public int getId() {
				return id;
			}

			public String getDisplay_name() {
				return display_name;
			}

			public String getEmail() {
				return email;
			}
		}

		/**
		 * CommentsAdapter reads only description from this class, and star and user_id are carried
		 * alongside it.
		 */
		public class Comment_arrayEntity {
			private String star;
			private int user_id;
			private String description;

			public void setStar(String star) {
				this.star = star;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public String getStar() {
				return star;
			}

			public int getUser_id() {
				return user_id;
			}

			public String getDescription() {
				return description;
			}
		}
	}

	/**
	 * This type is separate from OrderInfo even though it holds the same eight fields. It has no
	 * imgUrl, and neither type can stand in for the other.
	 */
	public class Associated_orderEntity {
		private String out_trade_no;
		private String subject;
		private String total_fee;
		private String rel_type;
		private String total_score;
		private String state;
		/**
		 * rel_id reads 0 when unset, like OrderInfo.rel_id.
		 */
		private int rel_id;
		private String body;

		public void setOut_trade_no(String out_trade_no) {
			this.out_trade_no = out_trade_no;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setTotal_fee(String total_fee) {
			this.total_fee = total_fee;
		}

		public void setRel_type(String rel_type) {
			this.rel_type = rel_type;
		}

		public void setTotal_score(String total_score) {
			this.total_score = total_score;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setRel_id(int rel_id) {
			this.rel_id = rel_id;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getOut_trade_no() {
			return out_trade_no;
		}

		public String getSubject() {
			return subject;
		}

		public String getTotal_fee() {
			return total_fee;
		}

		public String getRel_type() {
			return rel_type;
		}

		public String getTotal_score() {
			return total_score;
		}

		public String getState() {
			return state;
		}

		public int getRel_id() {
			return rel_id;
		}

		public String getBody() {
			return body;
		}
	}

	/**
	 * This is an inner class of PlayerDetailInfo, so code must create it from an outer instance.
	 */
	public class VoiceEntity {
		/**
		 * getSegment_array returns this list as it is held, so callers share the same list.
		 */
		private List<Segment_arrayEntity> segment_array;
		private String file_url;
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

		/**
		 * This class is nested two levels deep, so building one in code needs a VoiceEntity, which
		 * in turn needs a PlayerDetailInfo.
		 */
		public class Segment_arrayEntity {
			/**
			 * interval is kept as an unparsed string.
			 */
			private String interval;
			private String name;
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
