package io.fenrovik.resources;

public final class R {
	
	public static final class mipmap {
		
	    public static final int ic_launcher = 0x7f030000;
	    public static final int ic_stat_lorrerel_small = 0x7f030001;
	}
	
}
