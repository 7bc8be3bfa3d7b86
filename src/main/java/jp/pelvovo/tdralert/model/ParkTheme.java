/*
 * Supplies colors for the park chosen with setPark and narrows area and attraction definition
 * lists to that park. Callers build it with a Context, call setPark, then read colors or lists,
 * because every getter branches on the park field. The context is used for every color lookup. Any
 * park other than TDL, including TDR or a still-null park, falls to the TDS colors.
 */
package jp.pelvovo.tdralert.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.R;

public class ParkTheme {
    private Context context = null;
    /**
     * Stays null until setPark runs; the list filters then keep only entries whose park is also
     * null.
     */
    private ParkType park = null;

    public ParkTheme(Context context)
    {
        this.context = context;
    }

    public void setPark(ParkType park)
    {
        this.park = park;
    }

    public int getColor1()
    {
        return (this.park == ParkType.TDL)
                ? ContextCompat.getColor(this.context, R.color.tdlColor1)
                : ContextCompat.getColor(this.context, R.color.tdsColor1);
    }

    public int getColor2()
    {
        return (this.park == ParkType.TDL)
                ? ContextCompat.getColor(this.context, R.color.tdlColor2)
                : ContextCompat.getColor(this.context, R.color.tdsColor2);
    }

    public int getColor3()
    {
        return (this.park == ParkType.TDL)
                ? ContextCompat.getColor(this.context, R.color.tdlColor3)
                : ContextCompat.getColor(this.context, R.color.tdsColor3);
    }

    public int getColor4()
    {
        return (this.park == ParkType.TDL)
                ? ContextCompat.getColor(this.context, R.color.tdlColor4)
                : ContextCompat.getColor(this.context, R.color.tdsColor4);
    }

    // return areas of the selected park that contain at least one of the given attractions
    public List<AreaDef> getAreaDefList(
            List<AreaDef> defAreas,
            List<AttractionDef> defAttractions
    )
    {
        // Output keeps the order of defAreas; an empty defAttractions gives an empty result
        // because no area can match.
        List<AreaDef> areas = new ArrayList<>();

        for(AreaDef area : defAreas) {
            if(area.park != this.park)
                continue;

            boolean flag = false;
            // Linear scan per area, breaking on the first attraction whose areaId equals the area
            // id; attractions are not filtered by park here.
            for(AttractionDef attr : defAttractions) {
                if(area.id.equals(attr.areaId)) {
                    flag = true;
                    break;
                }
            }

            if(flag)
                areas.add(area);
        }

        return areas;
    }

    // return attractions of the selected park, optionally only those with fastpass
    public List<AttractionDef> getAttractionDefList(
            List<AttractionDef> defAttractions,
            boolean fpFlag
    )
    {
        List<AttractionDef> attractions = new ArrayList<>();

        for(AttractionDef attr : defAttractions) {
            if(attr.park != this.park)
                continue;

            // With fpFlag false every attraction of the park is kept; with it true, those whose
            // fpflag is false are skipped.
            if(fpFlag && !attr.fpflag)
                continue;

            attractions.add(attr);
        }

        return attractions;
    }
}
