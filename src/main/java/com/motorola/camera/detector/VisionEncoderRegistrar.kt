/*
 * Bundles five unrelated callbacks in one class with no fields. configure fills an EncoderConfig
 * with one encoder per value class, reading each encoder from a static zza field of its partner
 * class. The two ErrorReporter methods discard what they are given, and create wraps the
 * container's Cleaner in a FieldAttributes. apply casts a payload to a byte array, and parse hands
 * a JSON reader to the shared point parser. No state passes between these methods, so they can be
 * called in any order and on any of the companion instances.
 */
package com.motorola.camera.detector

import com.airbnb.lottie.parser.JsonUtils
import com.airbnb.lottie.parser.ValueParser
import com.airbnb.lottie.parser.moshi.JsonEncodingException
import com.airbnb.lottie.parser.moshi.JsonReader
import com.google.android.datatransport.Transformer
import com.google.android.gms.internal.mlkit_vision_common.zzbc
import com.google.android.gms.internal.mlkit_vision_common.zzbd
import com.google.android.gms.internal.mlkit_vision_common.zzbe
import com.google.android.gms.internal.mlkit_vision_common.zzbf
import com.google.android.gms.internal.mlkit_vision_common.zzbg
import com.google.android.gms.internal.mlkit_vision_common.zzbh
import com.google.android.gms.internal.mlkit_vision_common.zzbi
import com.google.android.gms.internal.mlkit_vision_common.zzbj
import com.google.android.gms.internal.mlkit_vision_common.zzbk
import com.google.android.gms.internal.mlkit_vision_common.zzbl
import com.google.android.gms.internal.mlkit_vision_common.zzbm
import com.google.android.gms.internal.mlkit_vision_common.zzbn
import com.google.android.gms.internal.mlkit_vision_common.zzbp
import com.google.android.gms.internal.mlkit_vision_common.zzbq
import com.google.android.gms.internal.mlkit_vision_common.zzbt
import com.google.android.gms.internal.mlkit_vision_common.zzbu
import com.google.android.gms.internal.mlkit_vision_common.zzbv
import com.google.android.gms.internal.mlkit_vision_common.zzbw
import com.google.android.gms.internal.mlkit_vision_common.zzbx
import com.google.android.gms.internal.mlkit_vision_common.zzby
import com.google.android.gms.internal.mlkit_vision_common.zzbz
import com.google.android.gms.internal.mlkit_vision_common.zzca
import com.google.android.gms.internal.mlkit_vision_common.zzcb
import com.google.android.gms.internal.mlkit_vision_common.zzcc
import com.google.android.gms.internal.mlkit_vision_common.zzcd
import com.google.android.gms.internal.mlkit_vision_common.zzce
import com.google.android.gms.internal.mlkit_vision_common.zzcf
import com.google.android.gms.internal.mlkit_vision_common.zzcg
import com.google.android.gms.internal.mlkit_vision_common.zzch
import com.google.android.gms.internal.mlkit_vision_common.zzci
import com.google.android.gms.internal.mlkit_vision_common.zzcj
import com.google.android.gms.internal.mlkit_vision_common.zzck
import com.google.android.gms.internal.mlkit_vision_common.zzcl
import com.google.android.gms.internal.mlkit_vision_common.zzcm
import com.google.android.gms.internal.mlkit_vision_common.zzcn
import com.google.android.gms.internal.mlkit_vision_common.zzco
import com.google.android.gms.internal.mlkit_vision_common.zzcp
import com.google.android.gms.internal.mlkit_vision_common.zzcq
import com.google.android.gms.internal.mlkit_vision_common.zzcr
import com.google.android.gms.internal.mlkit_vision_common.zzcs
import com.google.android.gms.internal.mlkit_vision_common.zzct
import com.google.android.gms.internal.mlkit_vision_common.zzcu
import com.google.android.gms.internal.mlkit_vision_common.zzcv
import com.google.android.gms.internal.mlkit_vision_common.zzcw
import com.google.android.gms.internal.mlkit_vision_common.zzcx
import com.google.android.gms.internal.mlkit_vision_common.zzcy
import com.google.android.gms.internal.mlkit_vision_common.zzcz
import com.google.android.gms.internal.mlkit_vision_common.zzda
import com.google.android.gms.internal.mlkit_vision_common.zzdb
import com.google.android.gms.internal.mlkit_vision_common.zzdc
import com.google.android.gms.internal.mlkit_vision_common.zzdd
import com.google.android.gms.internal.mlkit_vision_common.zzde
import com.google.android.gms.internal.mlkit_vision_common.zzdf
import com.google.android.gms.internal.mlkit_vision_common.zzdg
import com.google.android.gms.internal.mlkit_vision_common.zzdh
import com.google.android.gms.internal.mlkit_vision_common.zzdi
import com.google.android.gms.internal.mlkit_vision_common.zzdj
import com.google.android.gms.internal.mlkit_vision_common.zzdk
import com.google.android.gms.internal.mlkit_vision_common.zzdl
import com.google.android.gms.internal.mlkit_vision_common.zzdm
import com.google.android.gms.internal.mlkit_vision_common.zzdn
import com.google.android.gms.internal.mlkit_vision_common.zzdo
import com.google.android.gms.internal.mlkit_vision_common.zzdp
import com.google.android.gms.internal.mlkit_vision_common.zzdq
import com.google.android.gms.internal.mlkit_vision_common.zzdr
import com.google.android.gms.internal.mlkit_vision_common.zzds
import com.google.android.gms.internal.mlkit_vision_common.zzdt
import com.google.android.gms.internal.mlkit_vision_common.zzdu
import com.google.android.gms.internal.mlkit_vision_common.zzdv
import com.google.android.gms.internal.mlkit_vision_common.zzdw
import com.google.android.gms.internal.mlkit_vision_common.zzdx
import com.google.android.gms.internal.mlkit_vision_common.zzdy
import com.google.android.gms.internal.mlkit_vision_common.zzdz
import com.google.android.gms.internal.mlkit_vision_common.zzea
import com.google.android.gms.internal.mlkit_vision_common.zzeb
import com.google.android.gms.internal.mlkit_vision_common.zzec
import com.google.android.gms.internal.mlkit_vision_common.zzed
import com.google.android.gms.internal.mlkit_vision_common.zzee
import com.google.android.gms.internal.mlkit_vision_common.zzef
import com.google.android.gms.internal.mlkit_vision_common.zzeg
import com.google.android.gms.internal.mlkit_vision_common.zzeh
import com.google.android.gms.internal.mlkit_vision_common.zzei
import com.google.android.gms.internal.mlkit_vision_common.zzej
import com.google.android.gms.internal.mlkit_vision_common.zzek
import com.google.android.gms.internal.mlkit_vision_common.zzel
import com.google.android.gms.internal.mlkit_vision_common.zzem
import com.google.android.gms.internal.mlkit_vision_common.zzen
import com.google.android.gms.internal.mlkit_vision_common.zzeo
import com.google.android.gms.internal.mlkit_vision_common.zzep
import com.google.android.gms.internal.mlkit_vision_common.zzeq
import com.google.android.gms.internal.mlkit_vision_common.zzer
import com.google.android.gms.internal.mlkit_vision_common.zzes
import com.google.android.gms.internal.mlkit_vision_common.zzet
import com.google.android.gms.internal.mlkit_vision_common.zzeu
import com.google.android.gms.internal.mlkit_vision_common.zzev
import com.google.android.gms.internal.mlkit_vision_common.zzew
import com.google.android.gms.internal.mlkit_vision_common.zzex
import com.google.android.gms.internal.mlkit_vision_common.zzey
import com.google.android.gms.internal.mlkit_vision_common.zzez
import com.google.android.gms.internal.mlkit_vision_common.zzfa
import com.google.android.gms.internal.mlkit_vision_common.zzfb
import com.google.android.gms.internal.mlkit_vision_common.zzfc
import com.google.android.gms.internal.mlkit_vision_common.zzfd
import com.google.android.gms.internal.mlkit_vision_common.zzfe
import com.google.android.gms.internal.mlkit_vision_common.zzff
import com.google.android.gms.internal.mlkit_vision_common.zzfg
import com.google.android.gms.internal.mlkit_vision_common.zzfh
import com.google.android.gms.internal.mlkit_vision_common.zzfi
import com.google.android.gms.internal.mlkit_vision_common.zzfj
import com.google.android.gms.internal.mlkit_vision_common.zzfk
import com.google.android.gms.internal.mlkit_vision_common.zzfl
import com.google.android.gms.internal.mlkit_vision_common.zzfm
import com.google.android.gms.internal.mlkit_vision_common.zzfn
import com.google.android.gms.internal.mlkit_vision_common.zzfo
import com.google.android.gms.internal.mlkit_vision_common.zzfp
import com.google.android.gms.internal.mlkit_vision_common.zzfq
import com.google.android.gms.internal.mlkit_vision_common.zzfr
import com.google.android.gms.internal.mlkit_vision_common.zzfs
import com.google.android.gms.internal.mlkit_vision_common.zzft
import com.google.android.gms.internal.mlkit_vision_common.zzfu
import com.google.android.gms.internal.mlkit_vision_common.zzfv
import com.google.android.gms.internal.mlkit_vision_common.zzfw
import com.google.android.gms.internal.mlkit_vision_common.zzfx
import com.google.android.gms.internal.mlkit_vision_common.zzfy
import com.google.android.gms.internal.mlkit_vision_common.zzfz
import com.google.android.gms.internal.mlkit_vision_common.zzga
import com.google.android.gms.internal.mlkit_vision_common.zzgb
import com.google.android.gms.internal.mlkit_vision_common.zzgc
import com.google.android.gms.internal.mlkit_vision_common.zzgd
import com.google.android.gms.internal.mlkit_vision_common.zzge
import com.google.android.gms.internal.mlkit_vision_common.zzgf
import com.google.android.gms.internal.mlkit_vision_common.zzgg
import com.google.android.gms.internal.mlkit_vision_common.zzgh
import com.google.android.gms.internal.mlkit_vision_common.zzgi
import com.google.android.gms.internal.mlkit_vision_common.zzgj
import com.google.android.gms.internal.mlkit_vision_common.zzgk
import com.google.android.gms.internal.mlkit_vision_common.zzgl
import com.google.android.gms.internal.mlkit_vision_common.zzgm
import com.google.android.gms.internal.mlkit_vision_common.zzgn
import com.google.android.gms.internal.mlkit_vision_common.zzgo
import com.google.android.gms.internal.mlkit_vision_common.zzgp
import com.google.android.gms.internal.mlkit_vision_common.zzgq
import com.google.android.gms.internal.mlkit_vision_common.zzgr
import com.google.android.gms.internal.mlkit_vision_common.zzgs
import com.google.android.gms.internal.mlkit_vision_common.zzgt
import com.google.android.gms.internal.mlkit_vision_common.zzgu
import com.google.android.gms.internal.mlkit_vision_common.zzgv
import com.google.android.gms.internal.mlkit_vision_common.zzgw
import com.google.android.gms.internal.mlkit_vision_common.zzgx
import com.google.android.gms.internal.mlkit_vision_common.zzgy
import com.google.android.gms.internal.mlkit_vision_common.zzgz
import com.google.android.gms.internal.mlkit_vision_common.zzha
import com.google.android.gms.internal.mlkit_vision_common.zzhb
import com.google.android.gms.internal.mlkit_vision_common.zzhc
import com.google.android.gms.internal.mlkit_vision_common.zzhd
import com.google.android.gms.internal.mlkit_vision_common.zzhs
import com.google.android.gms.internal.mlkit_vision_common.zzhy
import com.google.android.gms.internal.mlkit_vision_common.zzhz
import com.google.android.gms.internal.mlkit_vision_common.zzia
import com.google.android.gms.internal.mlkit_vision_common.zzib
import com.google.android.gms.internal.mlkit_vision_common.zzic
import com.google.android.gms.internal.mlkit_vision_common.zzid
import com.google.android.gms.internal.mlkit_vision_common.zzie
import com.google.android.gms.internal.mlkit_vision_common.zzif
import com.google.android.gms.internal.mlkit_vision_common.zzig
import com.google.android.gms.internal.mlkit_vision_common.zzih
import com.google.android.gms.internal.mlkit_vision_common.zzij
import com.google.android.gms.internal.mlkit_vision_common.zzik
import com.google.android.gms.internal.mlkit_vision_common.zzil
import com.google.android.gms.internal.mlkit_vision_common.zzim
import com.google.android.gms.internal.mlkit_vision_common.zziq
import com.google.android.gms.internal.mlkit_vision_common.zzir
import com.google.android.gms.internal.mlkit_vision_common.zzis
import com.google.android.gms.internal.mlkit_vision_common.zzit
import com.google.android.gms.internal.mlkit_vision_common.zziu
import com.google.android.gms.internal.mlkit_vision_common.zziy
import com.google.android.gms.internal.mlkit_vision_common.zziz
import com.google.android.gms.internal.mlkit_vision_common.zzja
import com.google.android.gms.internal.mlkit_vision_common.zzjb
import com.google.android.gms.internal.mlkit_vision_common.zzjc
import com.google.android.gms.internal.mlkit_vision_common.zzjd
import com.google.android.gms.internal.mlkit_vision_common.zzje
import com.google.android.gms.internal.mlkit_vision_common.zzjf
import com.google.android.gms.internal.mlkit_vision_common.zzjg
import com.google.android.gms.internal.mlkit_vision_common.zzjh
import com.google.android.gms.internal.mlkit_vision_common.zzji
import com.google.android.gms.internal.mlkit_vision_common.zzjj
import com.google.android.gms.internal.mlkit_vision_common.zzjk
import com.google.android.gms.internal.mlkit_vision_common.zzjl
import com.google.android.gms.internal.mlkit_vision_common.zzjm
import com.google.android.gms.internal.mlkit_vision_common.zzjn
import com.google.android.gms.internal.mlkit_vision_common.zzjo
import com.google.android.gms.internal.mlkit_vision_common.zzjp
import com.google.android.gms.internal.mlkit_vision_common.zzjq
import com.google.android.gms.internal.mlkit_vision_common.zzjr
import com.google.android.gms.internal.mlkit_vision_common.zzjs
import com.google.android.gms.internal.mlkit_vision_common.zzjt
import com.google.android.gms.internal.mlkit_vision_common.zzju
import com.google.android.gms.internal.mlkit_vision_common.zzjv
import com.google.android.gms.internal.mlkit_vision_common.zzjw
import com.google.android.gms.internal.mlkit_vision_common.zzjx
import com.google.android.gms.internal.mlkit_vision_common.zzjy
import com.google.android.gms.internal.mlkit_vision_common.zzjz
import com.google.android.gms.internal.mlkit_vision_common.zzka
import com.google.android.gms.internal.mlkit_vision_common.zzkb
import com.google.android.gms.internal.mlkit_vision_common.zzkc
import com.google.android.gms.internal.mlkit_vision_common.zzkd
import com.google.android.gms.internal.mlkit_vision_common.zzke
import com.google.android.gms.internal.mlkit_vision_common.zzkf
import com.google.android.gms.internal.mlkit_vision_common.zzkg
import com.google.android.gms.internal.mlkit_vision_common.zzkh
import com.google.android.gms.internal.mlkit_vision_common.zzki
import com.google.android.gms.internal.mlkit_vision_common.zzkj
import com.google.android.gms.internal.mlkit_vision_common.zzkk
import com.google.android.gms.internal.mlkit_vision_common.zzkl
import com.google.android.gms.internal.mlkit_vision_common.zzkm
import com.google.android.gms.internal.mlkit_vision_common.zzkn
import com.google.android.gms.internal.mlkit_vision_common.zzko
import com.google.android.gms.internal.mlkit_vision_common.zzkp
import com.google.android.gms.internal.mlkit_vision_common.zzkq
import com.google.android.gms.internal.mlkit_vision_common.zzkr
import com.google.android.gms.internal.mlkit_vision_common.zzks
import com.google.android.gms.internal.mlkit_vision_common.zzkt
import com.google.android.gms.internal.mlkit_vision_common.zzku
import com.google.android.gms.internal.mlkit_vision_common.zzkv
import com.google.android.gms.internal.mlkit_vision_common.zzkw
import com.google.android.gms.internal.mlkit_vision_common.zzkx
import com.google.android.gms.internal.mlkit_vision_common.zzla
import com.google.android.gms.internal.mlkit_vision_common.zzlb
import com.google.android.gms.internal.mlkit_vision_common.zzlc
import com.google.android.gms.internal.mlkit_vision_common.zzld
import com.google.android.gms.internal.mlkit_vision_common.zzle
import com.google.android.gms.internal.mlkit_vision_common.zzlf
import com.google.android.gms.internal.mlkit_vision_common.zzlg
import com.google.android.gms.internal.mlkit_vision_common.zzlh
import com.google.android.gms.internal.mlkit_vision_common.zzli
import com.google.android.gms.internal.mlkit_vision_common.zzlj
import com.google.android.gms.internal.mlkit_vision_common.zzlk
import com.google.android.gms.internal.mlkit_vision_common.zzll
import com.google.android.gms.internal.mlkit_vision_common.zzlm
import com.google.android.gms.internal.mlkit_vision_common.zzln
import com.google.android.gms.internal.mlkit_vision_common.zzlo
import com.google.android.gms.internal.mlkit_vision_common.zzlp
import com.google.android.gms.internal.mlkit_vision_common.zzlq
import com.google.android.gms.internal.mlkit_vision_common.zzlr
import com.google.android.gms.internal.mlkit_vision_common.zzls
import com.google.android.gms.internal.mlkit_vision_common.zzlt
import com.google.android.gms.internal.mlkit_vision_common.zzlu
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.RestrictedComponentContainer
import com.google.firebase.encoders.config.EncoderConfig
import com.google.gson.FieldAttributes
import com.google.mlkit.common.sdkinternal.Cleaner
import com.motorola.camera.utility.KeyguardHelper
import com.motorola.camera.utility.MarginUtil
import com.motorola.camera.utility.ScreenBrightnessHelper

import java.util.ArrayList

import kotlin.LazyKt__LazyKt
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.UnsignedKt
import kotlin.coroutines.jvm.internal.ModuleNameRetriever
import kotlin.jvm.internal.CollectionToArray
import kotlin.ranges.RangesKt___RangesKt
import kotlin.reflect.KClasses
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.AbstractClassDescriptor
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ErrorReporter
import kotlin.reflect.jvm.internal.impl.types.checker.UtilsKt
import kotlin.reflect.jvm.internal.impl.utils.DFS
import kotlin.reflect.jvm.internal.impl.utils.FunctionsKt
import kotlin.reflect.jvm.internal.impl.utils.WrappedValues
import kotlin.text.CharsKt__CharKt
import kotlin.text.RegexKt
import kotlin.text.UStringsKt
import kotlin.time.DurationKt

import kotlinx.coroutines.ExceptionsKt
import kotlinx.coroutines.Job.DefaultImpls
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.JobKt__JobKt
import kotlinx.coroutines.TimeoutKt
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.flow.internal.AbstractSharedFlowKt
import kotlinx.coroutines.scheduling.SchedulerTimeSource
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.internal.Platform_commonKt
import kotlinx.serialization.internal.PluginHelperInterfacesKt
import kotlinx.serialization.json.internal.JsonNamesMapKt

// One stateless object serving several unrelated callback interfaces.
class VisionEncoderRegistrar : ValueParser<Any>, Transformer<Any?, Any?>, ComponentFactory<Any>, ErrorReporter {

    /**
     * The class has no fields, so these four instances behave identically, but they are still
     * distinct objects and never compare equal by identity.
     */
    companion object {
        @JvmField val INSTANCE = VisionEncoderRegistrar()
        @JvmField val DEFAULT = VisionEncoderRegistrar()
        @JvmField val SHARED = VisionEncoderRegistrar()
        @JvmField val COMMON = VisionEncoderRegistrar()
    }

    /**
     * Each line pairs one value class with the encoder instance held in the zza field of its
     * partner class. To add a type, add one more pairing here. The call order has no effect within
     * this method, and each call only touches the given config.
     */
    fun configure(config: EncoderConfig) {
        // A class literal such as zziy::class.java does not initialize the key class, but the
        // first read of zzeo.zza does initialize zzeo. The first configure call therefore
        // initializes every encoder class listed here, and if one initializer throws, the
        // exception leaves this method with the config holding only the pairings made before it.
        config.registerEncoder(zziy::class.java, zzeo.zza)
        config.registerEncoder(zzla::class.java, zzgu.zza)
        config.registerEncoder(zziz::class.java, zzep.zza)
        // Keys and encoders do not advance in step. zzja goes with zzeq, zzjb with zzes and zzjc
        // with zzer, so a pairing cannot be derived from its neighbours and has to be copied
        // exactly whenever lines are moved.
        config.registerEncoder(zzjc::class.java, zzer.zza)
        config.registerEncoder(zzja::class.java, zzeq.zza)
        config.registerEncoder(zzjb::class.java, zzes.zza)
        // zzhy begins a run that continues elsewhere in this method: zzhz takes zzds, but zzia
        // takes zzdu. That is because zzdt belongs to zzlh, so the encoder sequence has holes
        // filled by keys from other groups.
        config.registerEncoder(zzhy::class.java, zzdr.zza)
        // Value classes from several packages are registered alongside the zz types in the same
        // way. Only the class object is used as the key, so each pairing here follows the same
        // rule as the rest.
        config.registerEncoder(JsonNamesMapKt::class.java, zzdq.zza)
        config.registerEncoder(zzim::class.java, zzeh.zza)
        config.registerEncoder(zzku::class.java, zzgm.zza)
        config.registerEncoder(PluginHelperInterfacesKt::class.java, zzdp.zza)
        config.registerEncoder(Platform_commonKt::class.java, zzdo.zza)
        config.registerEncoder(zzjl::class.java, zzfd.zza)
        // zzlu takes zzeb, which sits between zzea (zzig's) and zzec (zzli's), so encoders of one
        // name range are shared out across several key ranges.
        config.registerEncoder(zzlu::class.java, zzeb.zza)
        config.registerEncoder(zzij::class.java, zzee.zza)
        config.registerEncoder(zzig::class.java, zzea.zza)
        config.registerEncoder(zzjm::class.java, zzfe.zza)
        config.registerEncoder(zzkr::class.java, zzgj.zza)
        config.registerEncoder(zzks::class.java, zzgk.zza)
        config.registerEncoder(zzkq::class.java, zzgi.zza)
        config.registerEncoder(zzjg::class.java, zzey.zza)
        // zzlt sits between zzjg and zzjh but belongs to neither run, and it takes zzcy from a
        // different encoder range.
        config.registerEncoder(zzlt::class.java, zzcy.zza)
        config.registerEncoder(zzjh::class.java, zzez.zza)
        config.registerEncoder(zzju::class.java, zzfm.zza)
        // The three keys here are listed in descending order, zzjx, zzjw, zzjv, and their encoders
        // descend with them, zzfp, zzfo, zzfn. The line order itself changes nothing.
        config.registerEncoder(zzjx::class.java, zzfp.zza)
        config.registerEncoder(zzjw::class.java, zzfo.zza)
        config.registerEncoder(zzjv::class.java, zzfn.zza)
        config.registerEncoder(zzkg::class.java, zzfy.zza)
        config.registerEncoder(zzkh::class.java, zzfz.zza)
        // zzkj and zzki are also listed in reverse, and they keep zzgb and zzga respectively.
        config.registerEncoder(zzkj::class.java, zzgb.zza)
        config.registerEncoder(zzki::class.java, zzga.zza)
        config.registerEncoder(zzjf::class.java, zzex.zza)
        config.registerEncoder(zzkk::class.java, zzgc.zza)
        config.registerEncoder(zzkl::class.java, zzgd.zza)
        config.registerEncoder(zzkm::class.java, zzge.zza)
        config.registerEncoder(zzkn::class.java, zzgf.zza)
        // zzkp takes zzgg and zzko takes zzgh, so this pair's encoders run opposite to the key
        // names.
        config.registerEncoder(zzkp::class.java, zzgg.zza)
        config.registerEncoder(zzko::class.java, zzgh.zza)
        // zzkf is the odd one in its run. zzkc, zzkd and zzke take zzfv, zzfw and zzfx, while zzkf
        // takes zzfu, the encoder just before them.
        config.registerEncoder(zzkf::class.java, zzfu.zza)
        config.registerEncoder(zzit::class.java, zzem.zza)
        config.registerEncoder(zzkd::class.java, zzfw.zza)
        config.registerEncoder(zzkc::class.java, zzfv.zza)
        config.registerEncoder(zzke::class.java, zzfx.zza)
        config.registerEncoder(zzkt::class.java, zzgl.zza)
        config.registerEncoder(zzlg::class.java, zzha.zza)
        // Without a package prefix, ExceptionsKt is the kotlinx.coroutines class from the imports.
        // The kotlin and kotlin.io classes with the same simple name are written fully qualified
        // further down, so all three are distinct keys, each with its own encoder.
        config.registerEncoder(ExceptionsKt::class.java, zzdd.zza)
        config.registerEncoder(UStringsKt::class.java, zzdb.zza)
        config.registerEncoder(RegexKt::class.java, zzda.zza)
        config.registerEncoder(DurationKt::class.java, zzdc.zza)
        config.registerEncoder(JobKt::class.java, zzdf.zza)
        // DefaultImpls is the class nested in kotlinx.coroutines.Job, brought in by its import.
        // JobKt and JobKt__JobKt next to it are two separate classes with separate encoders.
        config.registerEncoder(DefaultImpls::class.java, zzde.zza)
        config.registerEncoder(JobKt__JobKt::class.java, zzdg.zza)
        config.registerEncoder(TimeoutKt::class.java, zzdh.zza)
        config.registerEncoder(ChannelResult::class.java, zzdi.zza)
        config.registerEncoder(AbstractSharedFlowKt::class.java, zzdj.zza)
        config.registerEncoder(SchedulerTimeSource::class.java, zzdk.zza)
        // zzbq takes zzcu, while zzbp takes zzcs. The encoder between them, zzct, goes to UtilsKt,
        // so the zzb keys do not take a contiguous encoder range.
        config.registerEncoder(zzbq::class.java, zzcu.zza)
        config.registerEncoder(FunctionsKt::class.java, zzcw.zza)
        // DFS is the same utility class whose Neighbors interface CleanerFactory implements. Here
        // only its class object serves as a key, and nothing on it is called.
        config.registerEncoder(DFS::class.java, zzcv.zza)
        config.registerEncoder(zzir::class.java, zzek.zza)
        config.registerEncoder(zzhz::class.java, zzds.zza)
        // ScreenBrightnessHelper, MarginUtil and KeyguardHelper come from
        // com.motorola.camera.utility, yet they are keyed exactly like the library classes around
        // them.
        config.registerEncoder(ScreenBrightnessHelper::class.java, zzbu.zza)
        config.registerEncoder(MarginUtil::class.java, zzbv.zza)
        config.registerEncoder(zzie::class.java, zzdy.zza)
        config.registerEncoder(LazyKt__LazyKt::class.java, zzbw.zza)
        // This key and kotlin.io.ExceptionsKt a little further down are separate from the plain
        // ExceptionsKt registered earlier, and each has its own encoder.
        config.registerEncoder(kotlin.ExceptionsKt::class.java, zzbx.zza)
        config.registerEncoder(CollectionToArray::class.java, zzcc.zza)
        config.registerEncoder(kotlin.io.ExceptionsKt::class.java, zzcd.zza)
        config.registerEncoder(TuplesKt::class.java, zzby.zza)
        config.registerEncoder(ResultKt::class.java, zzbz.zza)
        // In this group each pair of adjacent keys swaps its encoders: zzbf takes zzci while zzbe
        // takes zzcj. The same swap holds for zzbj and zzbi, zzbl and zzbk, and zzbn and zzbm, so
        // sorting these lines by key must keep each encoder on its own line.
        config.registerEncoder(zzbf::class.java, zzci.zza)
        config.registerEncoder(zzbe::class.java, zzcj.zza)
        config.registerEncoder(zzbj::class.java, zzcm.zza)
        config.registerEncoder(zzbi::class.java, zzcn.zza)
        config.registerEncoder(zzbp::class.java, zzcs.zza)
        config.registerEncoder(UtilsKt::class.java, zzct.zza)
        config.registerEncoder(zzbl::class.java, zzco.zza)
        config.registerEncoder(zzbk::class.java, zzcp.zza)
        config.registerEncoder(zzbn::class.java, zzcq.zza)
        config.registerEncoder(zzbm::class.java, zzcr.zza)
        config.registerEncoder(zzlo::class.java, zzgp.zza)
        // zzlh reaches back to zzdt in the range mostly used by zzh and zzi keys. Its neighbours
        // zzli, zzlj and zzlk go to zzec, zzei and zzev, so the zzl keys are spread over several
        // encoder ranges.
        config.registerEncoder(zzlh::class.java, zzdt.zza)
        config.registerEncoder(zzll::class.java, zzew.zza)
        config.registerEncoder(zzlk::class.java, zzev.zza)
        config.registerEncoder(zzli::class.java, zzec.zza)
        config.registerEncoder(zzln::class.java, zzgo.zza)
        config.registerEncoder(zzlm::class.java, zzgn.zza)
        config.registerEncoder(zzlp::class.java, zzgq.zza)
        config.registerEncoder(zzlj::class.java, zzei.zza)
        // zzls and zzlr take zzhc and zzhd, the reverse of their name order, while zzlq on the
        // following line takes zzhb.
        config.registerEncoder(zzls::class.java, zzhc.zza)
        config.registerEncoder(zzlr::class.java, zzhd.zza)
        config.registerEncoder(zzlq::class.java, zzhb.zza)
        config.registerEncoder(zzkv::class.java, zzgr.zza)
        config.registerEncoder(zziq::class.java, zzej.zza)
        config.registerEncoder(zziu::class.java, zzen.zza)
        // CharsKt__CharKt takes zzcz, next to the zzcy that zzlt uses, which is another library
        // class slotted into the zz encoder sequence.
        config.registerEncoder(CharsKt__CharKt::class.java, zzcz.zza)
        config.registerEncoder(zzik::class.java, zzef.zza)
        config.registerEncoder(zzis::class.java, zzel.zza)
        config.registerEncoder(zzif::class.java, zzdz.zza)
        // zzib, zzic, zzia and zzid are listed out of order but keep zzdv, zzdw, zzdu and zzdx, so
        // the pairing is by key, not by position.
        config.registerEncoder(zzib::class.java, zzdv.zza)
        config.registerEncoder(zzic::class.java, zzdw.zza)
        config.registerEncoder(zzia::class.java, zzdu.zza)
        config.registerEncoder(zzid::class.java, zzdx.zza)
        // zzje and zzjd are listed in reverse, with zzje taking zzeu and zzjd taking zzet.
        config.registerEncoder(zzje::class.java, zzeu.zza)
        config.registerEncoder(zzjd::class.java, zzet.zza)
        config.registerEncoder(KeyguardHelper::class.java, zzbt.zza)
        config.registerEncoder(zzld::class.java, zzgx.zza)
        // zzlf takes zzgz and zzle takes zzgy, so again the line order and the encoder order run
        // opposite.
        config.registerEncoder(zzlf::class.java, zzgz.zza)
        config.registerEncoder(zzle::class.java, zzgy.zza)
        config.registerEncoder(WrappedValues::class.java, zzcx.zza)
        // AbstractEncoder and AbstractDecoder are separate keys with their own encoders, zzdn and
        // zzdm, and neither is covered by the other's registration.
        config.registerEncoder(AbstractEncoder::class.java, zzdn.zza)
        config.registerEncoder(AbstractDecoder::class.java, zzdm.zza)
        // zzhs takes zzdl, below the zzdr and zzds used by zzhy and zzhz, so zzh keys do not share
        // a single run either.
        config.registerEncoder(zzhs::class.java, zzdl.zza)
        config.registerEncoder(zzji::class.java, zzfa.zza)
        config.registerEncoder(zzjk::class.java, zzfc.zza)
        config.registerEncoder(zzjj::class.java, zzfb.zza)
        config.registerEncoder(ModuleNameRetriever::class.java, zzca.zza)
        config.registerEncoder(UnsignedKt::class.java, zzcb.zza)
        // zzjn, zzjq, zzjo and zzjp are listed out of order, yet they still take zzff, zzfi, zzfg
        // and zzfh in key order.
        config.registerEncoder(zzjn::class.java, zzff.zza)
        config.registerEncoder(zzjq::class.java, zzfi.zza)
        config.registerEncoder(zzjo::class.java, zzfg.zza)
        config.registerEncoder(zzjp::class.java, zzfh.zza)
        config.registerEncoder(KClasses::class.java, zzce.zza)
        config.registerEncoder(RangesKt___RangesKt::class.java, zzcf.zza)
        // zzkx is listed before zzkw. zzkx keeps zzgt and zzkw keeps zzgs, since only the pairing
        // matters.
        config.registerEncoder(zzkx::class.java, zzgt.zza)
        config.registerEncoder(zzkw::class.java, zzgs.zza)
        config.registerEncoder(zzlb::class.java, zzgv.zza)
        config.registerEncoder(zzlc::class.java, zzgw.zza)
        // zzkb comes before zzjz and zzka in the listing but still takes zzft, the last encoder of
        // these four.
        config.registerEncoder(zzjy::class.java, zzfq.zza)
        config.registerEncoder(zzkb::class.java, zzft.zza)
        config.registerEncoder(zzjz::class.java, zzfr.zza)
        config.registerEncoder(zzka::class.java, zzfs.zza)
        // zzbh takes zzck and zzbg takes zzcl, the same swapped pattern as the other zzb pairs.
        config.registerEncoder(zzbh::class.java, zzck.zza)
        config.registerEncoder(zzbg::class.java, zzcl.zza)
        config.registerEncoder(zzil::class.java, zzeg.zza)
        config.registerEncoder(zzih::class.java, zzed.zza)
        config.registerEncoder(zzjr::class.java, zzfj.zza)
        config.registerEncoder(zzjt::class.java, zzfl.zza)
        config.registerEncoder(zzjs::class.java, zzfk.zza)
        // zzbd takes zzcg and zzbc takes zzch, swapped like the other zzb pairs. configure returns
        // nothing, so callers see its effect only through the config they passed in.
        config.registerEncoder(zzbd::class.java, zzcg.zza)
        config.registerEncoder(zzbc::class.java, zzch.zza)
    }

    /**
     * The report is dropped. Nothing is thrown or recorded, so an unresolved visibility never
     * stops the caller.
     */
    override fun reportCannotInferVisibility(descriptor: CallableMemberDescriptor) {
    }

    /**
     * Dropped like the report above. The list of unresolved supertypes may be null and is never
     * read, so null is fine here.
     */
    override fun reportIncompleteHierarchy(descriptor: AbstractClassDescriptor, unresolvedSuperClasses: ArrayList<*>?) {
    }

    /**
     * A new FieldAttributes is built on every call. The Cleaner comes from the container and is
     * not cached between calls.
     */
    override fun create(container: RestrictedComponentContainer): Any {
        // The cast fails with an exception if the container returns null or an object that is not
        // a Cleaner. The constant 1 is passed through as it stands.
        return FieldAttributes(container.get(Cleaner::class.java) as Cleaner, 1)
    }

    // Passes the byte payload through unchanged.
    override fun apply(o: Any?): Any? {
        // Null is returned as null. Any non-null value that is not a ByteArray fails the cast with
        // a ClassCastException and is not converted.
        return o as ByteArray?
    }

    /**
     * A JsonEncodingException from the reader is not caught here and reaches the caller.
     */
    @Throws(JsonEncodingException::class)
    override fun parse(reader: JsonReader, scale: Float): Any {
        // The scale is passed straight to jsonToPoint without being checked. That includes zero
        // and negative values.
        return JsonUtils.jsonToPoint(reader, scale)
    }
}
