// Demo video-sniffing plugin served by the backend stand-in (version 5).
(function () { var v = document.querySelector('video'); return v ? v.currentSrc || v.src : ''; })();
