/*
 * Lets the user pick a gallery image, then decodes it, blurs it and sets it as the background of
 * the "container" layout. pickImage starts the picker with a fixed request code, and the
 * activity's result callback must pass its result to onImagePicked. onImagePicked checks that same
 * code, then applies blurBitmap. blurBitmap uses RenderScript's intrinsic blur and returns the
 * input unblurred on platforms below API 17.
 */
package ada.Addons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ResourceIds;
import app.WeatherApp;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImagePicker
{

    public static Bitmap blurBitmap(Bitmap bitmap, Context context)
    {

        // A null bitmap gives null, before any RenderScript objects are made.
        if(bitmap==null) return null;

        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        final RenderScript renderScript = RenderScript.create(context);
        // The input and output allocations are bound to the source and the output bitmap. The blur
        // writes into tmpOut, and copyTo moves the result into outputBitmap.
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
        {

            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // A radius of 25 is the largest ScriptIntrinsicBlur accepts, so this is the strongest
            // blur it can do.
            theIntrinsic.setRadius(25f);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);

            return outputBitmap;

        }else{

            // Below API 17 the original bitmap comes back unblurred.
            return bitmap;

        }

    }

    public static void pickImage(Activity act)
    {
        Intent picImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // onImagePicked only accepts results carrying this same request code, so the two must be
        // changed together.
        act.startActivityForResult(picImageIntent, 6436551);
    }

    public static void onImagePicked(int requestCode, int resultCode, Intent data)
    {

        // A result with any other request code also reaches the else branch and shows the "haven't
        // picked" toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 6436551)
        {

            try
            {

                Uri imageUri = data.getData();
                InputStream imageStream = WeatherApp.activity().getContentResolver().openInputStream(imageUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                RelativeLayout rlContainer = WeatherApp.activity().findViewById(ResourceIds.getIdResId(WeatherApp.activity(),"container"));

                // If the container is missing from the current activity, the decoded image is
                // dropped without notice.
                if (rlContainer != null)
                {

                    Bitmap mBitmap = blurBitmap(selectedImage, WeatherApp.activity());
                    BitmapDrawable mDrawable = new BitmapDrawable(WeatherApp.activity().getResources(), mBitmap);
                    rlContainer.setBackground(mDrawable);
                }
            }
            catch (FileNotFoundException e)
            {
                // Only a URI that cannot be opened is caught here. The user sees a generic toast.
                e.printStackTrace();
                Toast.makeText(WeatherApp.activity(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(WeatherApp.activity(), "You haven't picked Image",Toast.LENGTH_LONG).show();
        }

    }

}
