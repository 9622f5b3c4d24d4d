/*
 * Models a remote image parsed from XML: its URL, an xsi type attribute and a last-modified
 * timestamp, plus a lazily downloaded Bitmap and an integer type code. getImageBitMap builds the
 * request URL from the base URL and any requested size. It then fetches the image directly or, for
 * CacheEnable subclasses, first checks the database cache by type code and reuses the cached copy
 * when its URL matches and it is not older. Setting the URL on a PreDownloadable subclass starts
 * that fetch at once. writeObject and readObject keep the bitmap across Java serialization as PNG
 * bytes.
 */
package com.lorranix.android.xml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.util.ProjectUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Type code used by the no-argument constructor; subclasses pass their own code, which is also
     * what the cache lookup uses.
     */
    public static final int BASE_IMAGE_TYPE = 99;

    public Image(int type) {
        this.type = type;
    }

    public Image() {
        this(BASE_IMAGE_TYPE);
    }

    /**
     * Transient so default serialization skips the Bitmap; writeObject stores it as PNG bytes
     * instead.
     */
    protected transient Bitmap image;

    /**
     * The XML attribute named type lands in this string, not in the integer type field below.
     */
    @Attribute(required = false, name = "type")
    protected String xsiType = "";

    /**
     * Sizes in unscaled units; zero leaves the matching parameter off the request URL.
     */
    private int imageHeight = 0;
    private int imageWidth = 0;

    protected int type = -1;

    protected String imageURL = "";

    protected String lastModifed = "";

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getXsiType() {
        return xsiType;
    }

    public void setXsiType(String xsiType) {
        this.xsiType = xsiType;
    }

    @Element(required = false, data = false, name = "imageUrl")
    public String getImageURL() {
        return imageURL;
    }

    @Element(required = false, data = false, name = "imageUrl")
    public void setImageURL(String imageURL) {
        // Trimmed so stray whitespace from the XML text reaches neither the request nor the cache
        // URL comparison; null stays null.
        this.imageURL = imageURL != null ? imageURL.trim() : null;

        if (this instanceof PreDownloadable) {
            getImageBitMap();// cache the image. This will not download image if already downloaded
        }
    }

    public void clearCacheBitmap() {
        image = null;
    }

    /**
     * Set while a fetch is under way and cleared at the end of every getImageBitMap call.
     */
    private boolean downloading;

    public Bitmap getImageBitMap() {
        return getImageBitMap(true);
    }

    /**
     * Returns the held bitmap, or fetches one only when none is held, a URL exists, downloadNow is
     * true and no fetch is marked as running. Passing false just returns what is held, possibly
     * null. A failed download leaves image null, so the next call tries again.
     */
    public synchronized Bitmap getImageBitMap(boolean downloadNow) {
        if (image == null && imageURL != null && downloadNow && !downloading) {
            downloading = true;
            // This local buffer shadows the field: size parameters go only into the request URL,
            // while this.imageURL keeps the base URL that is matched against the cache.
            StringBuffer imageURL = new StringBuffer(this.imageURL);
            if (imageHeight > 0) {
                // Scaled and rounded: imageHeight 200 with SCALE 1.5 gives (int)(300.5) = 300.
                // Parameters are joined with '&', so the base URL is expected to already carry a
                // query part.
                int height = (int)(imageHeight * ProjectUtil.SCALE + 0.5f);
                imageURL.append("&height=").append(height);
            }
            if (imageWidth > 0) {
                int width = (int)(imageWidth * ProjectUtil.SCALE + 0.5f);
                imageURL.append("&width=").append(width);
            }

            if (this instanceof CacheEnable) {// to support caching images even after restarting the app.
                DBhelper db = DBhelper.getDefaultInstace();
                try {
                    // Looks the cached image up by this object's type code alone.
                    Image cacheImg = db.getCachedImage(this.type);
                    if (cacheImg != null) {
                        Date cachedImageDate = cacheImg.getLastmodifiedDate();
                        Date curentObjDate = getLastmodifiedDate();

                        String cachedURl = cacheImg.getImageURL();
                        String imageUrl = getImageURL();
                        if (cachedURl.equals(imageUrl)) {
                            // The cached copy is used only when it is at least as new as this
                            // object's timestamp; its fields then replace this object's own.
                            if (cachedImageDate != null && cachedImageDate.compareTo(curentObjDate) >= 0) {
                                image = cacheImg.image;
                                this.imageURL = cacheImg.imageURL;
                                this.lastModifed = cacheImg.lastModifed;
                                this.type = cacheImg.type;
                                this.xsiType = cacheImg.xsiType;
                            } else {
                                image = DataProvider.downloadBitmap(imageURL.toString());
                                // Only a non-null download is passed to insertOrUpdateImage.
                                if (image != null) {
                                    db.insertOrUpdateImage(this);
                                }
                            }

                        } else {
                            image = DataProvider.downloadBitmap(imageURL.toString());
                            if (image != null) {
                                db.insertOrUpdateImage(this);
                            }
                        }

                    } else {
                        image = DataProvider.downloadBitmap(imageURL.toString());
                        if (image != null) {
                            db.insertOrUpdateImage(this);
                        }
                    }
                } catch (Exception e) {
                    // Any cache or download error is logged and swallowed; the method still
                    // returns whatever image holds, possibly null.
                    Log.i("Image", "Exception", e);
                }
            } else {
                // Images without CacheEnable skip the database and are downloaded on each call
                // until one download succeeds.
                image = DataProvider.downloadBitmap(imageURL.toString());
            }
        }
        // Runs on every path, including when no fetch was started.
        downloading = false;
        return image;

    }

    public void setImageBitMap(Bitmap bm) {
        image = bm;
    }

    @Element(required = false, name = "lastModified")
    public String getLastModifed() {
        // An empty or one-character value is replaced by the current time in yyyy-MM-dd'T'HH:mm:ss
        // form and stored. The first read, including one made while writing XML, therefore fixes
        // the timestamp.
        if (lastModifed == null || lastModifed.length() < 2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            lastModifed = sdf.format(new Date());
        }
        return lastModifed;
    }

    public Date getLastmodifiedDate() {

        // Parsed in the default time zone, since the pattern has no zone. An empty value or a
        // parse failure falls back to the current time, so such an image counts as brand new when
        // compared with the cache.
        if (lastModifed != null && lastModifed.length() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                return sdf.parse(lastModifed);
            } catch (ParseException e) {
                Log.e("Image", "Exception in Parsing Last modified date:"+lastModifed, e);
            }
        }
        return new Date();
    }

    @Element(required = false, name = "lastModified")
    public void setLastModifed(String lastModifed) {
        this.lastModifed = lastModifed;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The extra fields are written in a fixed order, and readObject must read them back in
        // exactly this order.
        oos.defaultWriteObject();
        oos.writeUTF(xsiType);
        oos.writeInt(imageHeight);
        oos.writeInt(imageWidth);
        oos.writeInt(type);
        oos.writeBoolean(downloading);
        oos.writeUTF(lastModifed);
        if (image != null) {
            // A marker int of 1 or 0 tells readObject whether PNG bytes follow.
            oos.writeInt(1);// image not null
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the stored bytes decode back to the same pixels.
            boolean success = image.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            if (success) {
                oos.writeObject(byteStream.toByteArray());
            }
        } else {
            oos.writeInt(0);
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        xsiType = ois.readUTF();
        imageHeight = ois.readInt();
        imageWidth = ois.readInt();
        type = ois.readInt();
        downloading = ois.readBoolean();
        lastModifed = ois.readUTF();

        int isImg = ois.readInt(); //check if image is present;
        // Bytes are decoded only when the marker is positive and the array is non-empty; otherwise
        // image stays null and is fetched again on demand.
        if (isImg > 0) {
            byte[] image = (byte[])ois.readObject();
            if (image != null && image.length > 0) {
                this.image = BitmapFactory.decodeByteArray(image, 0, image.length);
            }
        }
    }

}
