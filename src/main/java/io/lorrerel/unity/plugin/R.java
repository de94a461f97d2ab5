package io.lorrerel.unity.plugin;


public final class R {

    public final static class string {

        public final static int lorrerel_unity_bridge_version = 2131230957;
        public string(){ }

    }

}
