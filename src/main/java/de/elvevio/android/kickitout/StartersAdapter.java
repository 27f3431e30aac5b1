/*
 * RecyclerView adapter that lists every scenario in Settings.SCENARIOS, one row each with name,
 * level label and background. Rows for scenarios with a saved token get a resume button, which
 * swaps the login token and starts KickitoutActivity. Other rows get a start button that opens the
 * start dialog with a playability flag.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

public class StartersAdapter extends RecyclerView.Adapter<StartersAdapter.StarterViewHolder> {
    private final BaseKickitoutActivity activity;

    public StartersAdapter(BaseKickitoutActivity activity) {
        this.activity = activity;
    }

    /**
     * Levels 0 and 1 are always playable, and higher levels only after a level one lower is
     * solved. Anything 5 or above is never playable: level 3 needs a solved level 2, and level 5
     * is refused even then.
     */
    private boolean levelIsPlayable(int level) {
        return (level <= 1 || activity.hasSolvedScenarioWithLevel(level - 1))
                && level < 5;
    }

    @Override
    public int getItemCount() {
        return Settings.SCENARIOS.length;
    }

    private void onStartScenarioClicked(View view) {
        Scenario s = (Scenario) view.getTag();
        DialogTools.showStartScenarioDialog(activity, s, levelIsPlayable(s.getLevel()), false);
    }

    public class StarterViewHolder extends RecyclerView.ViewHolder {
        private final View background;
        private final TextView title;
        private final TextView level;
        private final Button button;

        public StarterViewHolder(View itemView) {
            super(itemView);
            background = itemView;
            title = itemView.findViewById(R.id.scenario_name);
            level = itemView.findViewById(R.id.scenario_level);
            button = itemView.findViewById(R.id.button_start_scenario);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StarterViewHolder holder, int position) {
        // - get element from your data set at this position
        // - replace the contents of the view with that element

        Scenario s = Settings.SCENARIOS[position];
        holder.title.setText(s.getStrResId());
        String[] levels = activity.getResources().getStringArray(R.array.scenario_level);
        // The level is used directly as an index into the label array, so it must lie within that
        // array.
        holder.level.setText(levels[s.getLevel()]);
        holder.background.setBackgroundResource(s.getBgResId());

        final String token = activity.getTokenForScenario(s.getId());
        if (token == null) {
            holder.button.setText(R.string.button_start_scenario);
            holder.button.setTag(s);
            // An unplayable row still gets the click listener; only its text is greyed, and the
            // dialog receives false for playability.
            if (!levelIsPlayable(s.getLevel())) {
                holder.button.setTextColor(activity.getResources().getColor(R.color.KIO_TEXTCOLOR_DISABLED));
            }
            holder.button.setOnClickListener(view -> onStartScenarioClicked(view));
        } else {
            // already started
            holder.button.setText(R.string.scenario_resume);
            holder.button.setOnClickListener(view -> {
                // change token and restart client
                activity.clearInternalTeamData();
                LoginTokenProvider.saveLoginToken(token);
                Intent intent = new Intent(activity, KickitoutActivity.class);
                activity.startActivity(intent);
                activity.finish();
            });
        }

    }

    @NonNull
    @Override
    public StarterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(activity)
                .inflate(R.layout.scenario_message_item, parent, false);

        // Fonts are applied to the inflated row before the holder looks up its views.
        GUITools.setTypefaceByTag(v);

        return new StarterViewHolder(v);
    }
}
