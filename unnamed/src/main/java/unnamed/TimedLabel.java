package unnamed;

public class TimedLabel {
	public String category;
	public String label;
	public String sourceText;
	public String caption;
	private String key;
	/**
	 * Together with delay, sets the end of the count at stampedAt + delay.
	 */
	private long stampedAt,//the system time when the count started
	delay;
	public String fallbackKey;
	public byte priority;
	public boolean enabled;

	public TimedLabel(String category,String key,String txt, byte priority, boolean enabled) {
		this.category=category;
		this.key=key;
		label=txt;
		this.priority=priority;
		this.enabled=enabled;
	}

	@Override
	public String toString() {
		return (label);
	}
	
	/**
	* Starts the label timer at the current time with the specified delay
	* @param delay Number of milliseconds until the label timer will elapse
	*/
	public synchronized void startTimer(long delay) {
		this.stampedAt=System.currentTimeMillis();
		this.delay=delay;
	}
	
	/**
	* Determines the time left on the timer, based on its active count. 
	* Note that the timer may not already have been started, and in this
	* case the returned value will be 0.  A value of 0 indicates the end
	* of the count time.
	* @return The value in milliseconds left on the timer.
	*/
	public long remainingMillis() {
		// Before startTimer, both fields are 0, so the end lies in the past and the result is 0;
		// for example stampedAt 1000 and delay 500 at now 1200 gives 300.
		long now=System.currentTimeMillis(), countdownEnd=stampedAt+delay;
		return (countdownEnd>now)?countdownEnd-now:0L;
	}
	
	/**
	* Gets a time string representing the time remaining on the count,
	* or null when the count has elapsed.
	*/
	public String remainingText() {
		long now=System.currentTimeMillis(),countdownEnd=stampedAt+delay;
		return (countdownEnd>now)?TextUtils.formatDurationCompact(countdownEnd-now,false,false,false):null;
	}
	
	public int computeHash(boolean includePriority) {
		// Combines label, delay and caption; String.valueOf turns a null caption into "null", so a
		// null caption does not throw.
		int hash=31*(31*(31*1+label.hashCode())+
						new Long(delay).hashCode())+String.valueOf(caption).hashCode();
		if(includePriority)hash=31*hash+priority;
		return hash;
	}
	
	@Override
	public int hashCode() {
		// Equality and hash use only the label, so two labels with the same text match even if
		// their timers or keys differ.
		return label.hashCode();
	}
	
	@Override
	public boolean equals(Object o2) {
		return (o2 instanceof TimedLabel)?label.equals(((TimedLabel)o2).label):false;
	}
	
	/**
	* Updates values updatable in the label by copying them from an
	* updated version of the label. 
	*/
	public void copyFrom(TimedLabel u) {
		priority=u.priority;
		enabled=u.enabled;
		// Restarts the timer from now with the other label's delay, so any remaining time on this
		// label is lost.
		startTimer(u.delay);
		key=u.key;
		caption=u.caption;
		// A null fallbackKey in the update keeps the current one.
		if(u.fallbackKey!=null)fallbackKey=u.fallbackKey;
	}
	
	public String[] splitKeyParts() {
		// Removes any ".freeze...." segment between dots before splitting on "<>", so
		// "a.freezeX.b<>c" becomes ["a.b", "c"].
		return key.replaceAll("[.]freeze[^.]*[.]",".").split("<>");
	}
	
	public String[] splitKey() {
		return key.split("<>");
	}
	
	public String getKey() {
		return key;
	}
}
