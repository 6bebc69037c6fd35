/*
 * Supplies device identifiers and descriptions for server requests: a fixed OS name, the Android
 * id from secure settings, and a JSON string built with Gson.
 */
package synorio.mindcafe.util2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import synorio.mindcafe.model.PlaceholderModel;

import com.google.gson.Gson;

public class DeviceInfo {
    /**
     * Public and not final, so any code can change the OS name that logout sends.
     */
    public static String osName = "android";

    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID secure setting through the context's content resolver; logout sends
        // it to identify this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }


    /**
     * 통신사 이름: 현재는 항상 null을 반환한다.
     */
    public static String getCarrierName(Context context) {
        return null;
    }

    /**
     * 네트워크 종류: 현재는 항상 null을 반환한다.
     */
    public static String getNetworkType(Context context) {
        return null;
    }

    public static String getDeviceInfoJson() {
        Gson gson = new Gson();
        PlaceholderModel entity = new PlaceholderModel();
        // Build 값은 읽기만 하고 entity에는 담지 않는다
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String bootloader = Build.BOOTLOADER;
        String cpuAbi = Build.CPU_ABI;
        String cpuAbi2 = Build.CPU_ABI2;
        String device = Build.DEVICE;
        String display = Build.DISPLAY;
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        String host = Build.HOST;
        String id = Build.ID;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String radio = Build.RADIO;
        String serial = Build.SERIAL;
        String product = Build.PRODUCT;
        long time = Build.TIME;
        String type = Build.TYPE;
        String user = Build.USER;

        // The JSON reflects only the fields that a freshly constructed PlaceholderModel holds.
        String json = gson.toJson(entity);
        return json;
    }
}
