/*
 * Holds a title, subtitle, author, page count, two timestamps and six colours, filled from the
 * inner Builder. Callers set values on a Builder through chained setters, then call build().
 * build() returns a ThemeConfig only when all twelve values have been set, and null otherwise. The
 * ThemeConfig(Builder) constructor copies each value out through the Builder's static getters.
 * Builder is an inner class, so creating one needs an enclosing instance, for example new
 * ThemeConfig().new Builder().
 */
package unnamed;

import java.awt.Color;

public class ThemeConfig {
    private String title;
    private long createdAt;
    private long updatedAt;
    private String subtitle;
    private String author;
    private int pageCount;

    private Color backgroundColor;
    private Color borderColor;
    private Color textColor;
    private Color accentColor;
    private Color highlightColor;
    private Color shadowColor;

    /**
     * Leaves every field null or zero. It also gives an enclosing instance from which a Builder
     * can be created.
     */
    public ThemeConfig() {}
    /**
     * Unboxing createdAt, updatedAt and pageCount throws NullPointerException if the builder left
     * them unset. This constructor therefore expects a builder that build() has already checked.
     */
    public ThemeConfig(Builder builder) {
    	this.title = builder.getTitle(builder);
    	this.createdAt = builder.getCreatedAt(builder);
    	this.updatedAt = builder.getUpdatedAt(builder);
    	this.subtitle = builder.getSubtitle(builder);
    	this.author = builder.getAuthor(builder);
    	this.pageCount = builder.getPageCount(builder);
    	this.backgroundColor = builder.getBackgroundColor(builder);
    	this.borderColor = builder.getBorderColor(builder);
    	this.textColor = builder.getTextColor(builder);
    	this.accentColor = builder.getAccentColor(builder);
    	this.highlightColor = builder.getHighlightColor(builder);
    	this.shadowColor = builder.getShadowColor(builder);
    }

    public String getTitle() {
		return this.title;
	}

	public long getCreatedAt() {
		return this.createdAt;
	}

	public long getUpdatedAt() {
		return this.updatedAt;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getAuthor() {
		return this.author;
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

	public Color getBorderColor() {
		return this.borderColor;
	}

	public Color getTextColor() {
		return this.textColor;
	}

	public Color getAccentColor() {
		return this.accentColor;
	}

	public Color getHighlightColor() {
		return this.highlightColor;
	}

	public Color getShadowColor() {
		return this.shadowColor;
	}

	/**
	 * Keeps every value as an object reference, with null meaning not yet set, so build() can tell
	 * an unset page count from 0.
	 */
	public class Builder {
		private String title = null;
		private Long createdAt = null;
		private Long updatedAt = null;
		private String subtitle = null;
		private String author = null;
		private Integer pageCount = null;
		
		private Color backgroundColor;
		private Color borderColor;
		private Color textColor ;
		private Color accentColor;
		private Color highlightColor;
		private Color shadowColor;
		
		/**
		 * Each setter stores its value and returns this for chaining. The null return below is
		 * reached only if the catch block runs.
		 */
		public Builder setTitle(String title) {
			try{
				this.title = title;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}


		/**
		 * The long argument is boxed into a Long, so once this setter has run, createdAt is no
		 * longer null.
		 */
		public Builder setCreatedAt(long createdAt) {
			try{
				this.createdAt = createdAt;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setUpdatedAt(long updatedAt) {
			try{
				this.updatedAt = updatedAt;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setSubtitle(String subtitle) {
			try{
				this.subtitle = subtitle;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setAuthor(String author) {
			try{
				this.author = author;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		

		public Builder setBackgroundColor(Color backgroundColor) {
			try{
				this.backgroundColor = backgroundColor;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setBorderColor(Color borderColor) {
			try{
				this.borderColor = borderColor;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setAccentColor(Color accentColor) {
			try{
				this.accentColor = accentColor;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setTextColor(Color textColor) {
			try{
				this.textColor = textColor;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setShadowColor(Color shadowColor) {
			try{
				this.shadowColor = shadowColor;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}

		public Builder setHighlightColor(Color highlightColor) {
			try{
				this.highlightColor = highlightColor;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}
		
		/**
		 * Boxing into Integer means a page count of 0 still counts as set for build().
		 */
		public Builder setPageCount(int pageCount) {
			try{
				this.pageCount = pageCount;
				return this;
			}catch (TimeoutException e) {
				
			}
			return null;
		}
			
	

		/**
		 * Returns null when any of the twelve values is still null. Example: with everything set
		 * except the shadow colour, build() returns null.
		 */
		public ThemeConfig build() {
			if(title != null && createdAt != null && updatedAt != null && subtitle != null && author != null && pageCount != null 
					&& backgroundColor != null && borderColor != null && highlightColor != null
					&& shadowColor != null && accentColor != null && textColor != null) {
				return new ThemeConfig(this);
			}
			return null;
		}
	
		/**
		 * Static accessors take the builder explicitly; the ThemeConfig constructor calls them
		 * through its builder argument.
		 */
		public static String getTitle(Builder builder) {
			return builder.title;
		}

		public static Long getCreatedAt(Builder builder) {
			return builder.createdAt;
		}

		public static Long getUpdatedAt(Builder builder) {
			return builder.updatedAt;
		}

		public static String getSubtitle(Builder builder) {
			return builder.subtitle;
		}

		public static String getAuthor(Builder builder) {
			return builder.author;
		}

		public static Integer getPageCount(Builder builder) {
			return builder.pageCount;
		}

		public static Color getBackgroundColor(Builder builder) {
			return builder.backgroundColor;
		}

		public static Color getBorderColor(Builder builder) {
			return builder.borderColor;
		}

		public static Color getAccentColor(Builder builder) {
			return builder.accentColor;
		}

		public static Color getTextColor(Builder builder) {
			return builder.textColor;
		}

		public static Color getShadowColor(Builder builder) {
			return builder.shadowColor;
		}

		public static Color getHighlightColor(Builder builder) {
			return builder.highlightColor;
		}
		

	

}
}
