/*
 * Plain holder pairing a short id with an image string and an ImageSize; toString prints all
 * three.
 */
package unnamed;

public class ImageWrapper
{
  public short id;
  public String image;
  public ImageSize size;
  
  public ImageWrapper(short id, String image, ImageSize size)
  {
    this.id = id;
    this.image = image;
    this.size = size;
  }
  
  public String toString()
  {
    return "Wrapping [id=" + this.id + ", size=" + this.size + ", image=" + this.image + "]";
  }
}
