/*
 * Keeps cookies in an in-memory java.net cookie store taken from a new CookieManager, and passes
 * every CookieStore call straight to it. A cookie named "session" is also written as Gson JSON
 * through UserProperties, so it outlasts this object. Any other cookie lives only in memory.
 */
package synorio.mindcafe.volley.cookie;

import android.content.Context;

import synorio.mindcafe.util2.UserProperties;

import com.google.gson.Gson;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class PersistentCookieStore implements CookieStore {
	private CookieStore store;
	private Gson gson;
	private Context context;

	public PersistentCookieStore(Context context) {
		this.context = context;
		gson = new Gson();

		CookieManager cookieManager = new CookieManager();
		store = cookieManager.getCookieStore();
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		// Before storing, any matching session cookie under the same domain is removed. The JSON
		// copy is then saved.
		if(cookie.getName().equals("session")) {
			remove(URI.create(cookie.getDomain()), cookie);
			UserProperties.setCookie(context, gson.toJson(cookie));
		}
		// The cookie is filed under its own domain, not the given uri.
		store.add(URI.create(cookie.getDomain()), cookie);
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.removeAll();
	}
}
