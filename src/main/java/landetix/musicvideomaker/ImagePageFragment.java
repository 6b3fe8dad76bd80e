/*
 * Fragment page that shows one image: it inflates the pagerimageview layout and loads the string
 * argument "imagedata" into its ImageView with Glide.
 */
package landetix.musicvideomaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class ImagePageFragment extends Fragment {

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.pagerimageview, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.image);


        Bundle args = getArguments();

        // Without arguments the ImageView stays as the layout defines it and no load starts.
        if (args != null)
        {
            Glide.with(getActivity())
                    .load(args.getString("imagedata"))
                    .into(imageView);
        }


        return rootView;
    }


}
