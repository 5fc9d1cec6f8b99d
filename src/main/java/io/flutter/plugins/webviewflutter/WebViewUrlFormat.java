package io.flutter.plugins.webviewflutter;

public class WebViewUrlFormat {
    public static String format(String url){
        if (null==url){
            return null;
        }
        if (url.startsWith("/")){
            return "file://"+url;
        }
        return url;
    }
}
